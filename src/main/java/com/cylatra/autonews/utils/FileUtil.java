/*
 * Static helpers for the app's file system work: deleting, clearing and measuring folders, copying
 * from a path or an app asset, joining files, writing bytes and creating the project folders under
 * external storage. The methods share no state; deleteFile is the recursive core that resetDir and
 * combine use to remove an existing path before rebuilding it. Copy and join methods create
 * missing parent folders themselves, while writeDisk does not.
 */
package com.cylatra.autonews.utils;

import android.content.Context;
import android.os.Environment;

import com.cylatra.autonews.module.GlobalApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /**
     * 清空文件夹
     */
    public static void resetDir(File file) {
        // Nothing is created when the folder is absent; only an existing folder is removed and
        // rebuilt empty.
        if (file.exists()) {
            deleteFile(file);
            // The recursive delete removes the folder itself, so it must be recreated here.
            file.mkdirs();
        }
    }

    /**
     * 删除文件以及文件夹
     */
    public static void deleteFile(File file) {
        if (file.exists()) {// 判断文件是否存在
            if (file.isFile()) {// 判断是否是文件
                file.delete();// 删除文件
            } else if (file.isDirectory()) {// 否则如果它是一个目录
                // Children are deleted depth first, because File.delete fails on a folder that
                // still has entries.
                File files[] = file.listFiles();// 声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
                    deleteFile(files[i]);// 把每个文件用这个方法进行迭代
                }
                file.delete();// 删除文件夹
            }
        } else {
            // A missing path is only logged; the caller gets no signal.
            MyLogUtil.e("所删除的文件不存在！" + '\n');
        }
    }

    /**
     * 清空缓存图片
     *
     * @param cachDir
     */
    public static void deleteCache(File cachDir) {
        // Unlike deleteFile, this removes only files: cachDir and every subfolder stay in place,
        // just emptied.
        if(cachDir == null || !cachDir.isDirectory())
            return;
        for (File chile:cachDir.listFiles()) {
            if(chile.isDirectory()) {
                deleteCache(chile);
            } else {
                chile.delete();
            }
        }
    }

    /**
     * 计算文件大小
     *
     * @param dir
     * @return
     */
    public static long getTotalSizeOfFilesInDir(final File dir) {
        // A file returns its own length; a folder adds nothing itself, only the sum of its
        // children.
        if (dir.isFile()) {
            return dir.length();
        }
        long totalSize = 0;

        final File[] children = dir.listFiles();
        // listFiles returns null on an I/O error, so such a folder counts as 0 bytes. Example: a
        // folder holding a 100-byte file and a subfolder with a 50-byte file gives 150.
        if (children != null) {
            for (File child : children) {
                totalSize += getTotalSizeOfFilesInDir(child);
            }
        }

        return totalSize;
    }

    /**
     * 复制文件
     *
     * @param sourcefile
     *            原始文件路径
     * @param targetFile
     *            目标路径
     * @return
     */

    public static boolean copyFile(String sourcefile, String targetFile) {
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            File sfile = new File(sourcefile);
            // A missing source returns false before any stream or target file is created.
            if (!sfile.exists()) {
                return false;
            }
            input = new FileInputStream(sourcefile);
            File tfile = new File(targetFile);
            File fileParentDir = tfile.getParentFile();
            // Missing parent folders are made so the target can be opened; an existing target is
            // overwritten from its start.
            if (!fileParentDir.exists()) {
                fileParentDir.mkdirs();
            }
            if (!tfile.exists()) {
                tfile.createNewFile();
            }
            output = new FileOutputStream(targetFile);
            byte[] bt = new byte[1024];
            int byteread;
            // Copies in 1024-byte chunks, writing only the count read so the last partial chunk
            // adds no stale bytes.
            while ((byteread = input.read(bt)) != -1) {
                output.write(bt, 0, byteread);
            }
            // The finally block still runs after this return and closes both streams.
            return true;
        } catch (Exception e) {
            MyLogUtil.e("复制单个文件操作出错");
            e.printStackTrace();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 复制文件
     *
     * @param targetFile
     *            目标路径
     *
     * @return
     */

    public static boolean copyFileFormAssert(String assertPathName,
                                             String targetFile) {
        // Depends on the application context being set before this is called.
        Context mcontext = GlobalApplication.mContext;
        InputStream is = null;
        OutputStream os = null;
        try {
            File tfile = new File(targetFile);
            File fileParentDir = tfile.getParentFile();
            if (!fileParentDir.exists()) {
                fileParentDir.mkdirs();
            }
            // The target exists before the asset is opened, so if opening the asset fails an empty
            // target file is left and false is returned.
            if (!tfile.exists()) {
                tfile.createNewFile();
            }
            is = mcontext.getAssets().open(assertPathName);
            os = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null)
                    os.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 创建文件夹
     */
    public static void createProjectSdcardFile() {
        try {
            // Folders are made only when SdcardUtil.checkCard() reports 0; any other result does
            // nothing.
            if (SdcardUtil.checkCard() == 0) {

                File mExternalStorage = Environment.getExternalStorageDirectory();
                MyLogUtil.e("mExternalStorage = " + mExternalStorage);
                // Each path is the storage root joined by string concatenation with a ConstantUtil
                // suffix, so the suffixes must start with a separator.
                File f1 = new File(mExternalStorage + ConstantUtil.DIR_PROJECT);
                if (!f1.exists()) {
                    f1.mkdirs();
                }
                File f2 = new File(mExternalStorage + ConstantUtil.DIR_DOWNLOAD);
                if (!f2.exists()) {
                    f2.mkdirs();
                }
                File f3 = new File(mExternalStorage + ConstantUtil.DIR_TMP);
                if (!f3.exists()) {
                    f3.mkdirs();
                }
                File f4 = new File(mExternalStorage + ConstantUtil.DIR_OTHER);
                if (!f4.exists()) {
                    f4.mkdirs();
                }
                File f5 = new File(mExternalStorage + ConstantUtil.DIR_IMAGE);
                if (!f5.exists()) {
                    f5.mkdirs();
                }
                File f6 = new File(mExternalStorage + ConstantUtil.DIR_MEDIA);
                if (!f6.exists()) {
                    f6.mkdirs();
                }
                File f7 = new File(mExternalStorage + ConstantUtil.DIR_LOADER);
                if (!f7.exists()) {
                    f7.mkdirs();
                }

                // These two paths become empty files via createNewFile rather than folders; an
                // IOException here skips the rest and is only printed.
                File f8 = new File(mExternalStorage + ConstantUtil.DIR_MEDIA_NOMEDIA);
                if(!f8.exists()){
                    f8.createNewFile();
                }
                File f9 = new File(mExternalStorage + ConstantUtil.DIR_LOADER_NOMEDIA);
                if(!f9.exists()){
                    f9.createNewFile();
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 读取文件内容并返回其字节数
     *
     * @param file
     * @return
     */
    public static int getSizeFromFile(File file) {
        // Stays 0 for a null or missing file and when reading fails.
        int length = 0;
        if (file != null && file.exists()) {
            FileInputStream fis = null;
            ByteArrayOutputStream baos = null;
            try {
                fis = new FileInputStream(file);
                byte[] b = new byte[1024];
                baos = new ByteArrayOutputStream(1024);
                int n = 0;
                // The whole file is buffered in memory, and the size is the length of that byte
                // array.
                while ((n = fis.read(b)) != -1) {
                    baos.write(b, 0, n);
                }
                byte[] result = baos.toByteArray();
                length = result.length;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (baos != null) {
                        baos.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return length;
    }

    /**
     * 文件拼接
     *
     * @param targetFile
     * @param childFiles
     */
    public static void combine(File targetFile, File[] childFiles) {
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            // An old target is removed first so the result holds only the joined children.
            if (targetFile.exists()) {
                deleteFile(targetFile);
            }
            File fileParentDir = targetFile.getParentFile();
            if (!fileParentDir.exists()) {
                fileParentDir.mkdirs();
            }
            targetFile.createNewFile();
            int len = -1;
            byte[] c = new byte[1024];
            fos = new FileOutputStream(targetFile);
            // Children are appended in array order; for example, 3-byte and 5-byte children give
            // an 8-byte target with the first child's bytes first.
            for (int i = 0; i < childFiles.length; i++) {
                fis = new FileInputStream(childFiles[i]);
                // 将子文件的内容读取到缓冲区c,判断是否读取完毕
                while ((len = fis.read(c, 0, c.length)) != -1) {
                    // 将缓冲区的内容输出到targetFile中
                    fos.write(c, 0, len);
                    // Flushing after each chunk pushes data to the file as it is copied.
                    fos.flush();
                }
                // Each child stream is closed once read, so fis in finally only matters when a
                // read fails partway.
                fis.close();
            }
        } catch (Exception e) {
            // A failure is only printed; the target may hold a partial join.
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将数据写到磁盘中
     * @param data 数据
     * @param path 路径
     * @throws IOException
     */
    public static void writeDisk(byte[] data, String path) throws IOException {
        // Null or empty data returns without creating or touching the file.
        if (data == null || data.length == 0) {
            return;
        }
        File file = new File(path);
        // Parent folders are not created here, so a missing parent makes this throw to the caller.
        if (!file.exists()) {
            file.createNewFile();
        }
        // Opening the stream truncates an existing file, so the result contains exactly the given
        // data.
        FileOutputStream bos = new FileOutputStream(file);
        bos.write(data);
        bos.flush();
        bos.close();
    }

    /**
     * 通过路径删除文件
     * @param path 路径，以“/”开头
     */
    public static void delFileByPath(String path) {
        String sdPath = Environment.getExternalStorageDirectory().toString();
        // The path is appended to the storage root as a string, which is why it must begin with
        // "/".
        File dest = new File(sdPath + path);
        if (dest.exists()) {
            // File.delete removes only a file or an empty folder; the result is ignored.
            dest.delete();
        }
    }
}
