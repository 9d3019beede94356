/*
 * Caches one User in a static field, loading it from UserDao on first read; setUser replaces it
 * under the same class lock.
 */
package com.cylatra.autonews.utils;

import com.cylatra.autonews.db.UserDao;
import com.cylatra.autonews.domain.User;

public class CacheUtil {
	private static User user;

	public synchronized static User getUser() {
		if (user == null) {
			user = UserDao.getInstance().getUser();
		}
		return user;
	}

	public synchronized static void setUser(User mUser) {
		CacheUtil.user = mUser;
	}
}
