package com.cylatra.autonews.view.blur;

import android.graphics.Bitmap;

/**
 * Blur 处理类
 */
interface BlurProcess {

	/**
	 * 模糊处理
	 * @param bitmap 待处理的原始图片
	 * @param radius 模糊的程度
	 * @return 模糊后的图片
	 */
	Bitmap blur(Bitmap bitmap, float radius);

}
