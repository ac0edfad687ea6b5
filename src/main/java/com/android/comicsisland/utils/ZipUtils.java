package com.android.comicsisland.utils;

import android.text.TextUtils;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers for checking, extracting and creating archives. The native library is loaded
 * once, when the class is first used.
 */
public class ZipUtils {
    static {
        // If this load fails, class initialisation fails, and every method here becomes unusable,
        // not only executeCommand.
        System.loadLibrary("p7zip");
    }

    /**
     * 判断压缩文件是否加密
     *
     * @param file 压缩文件
     * @return true:加密;false:未加密
     */
    public static boolean isEncryptedZip(File file) {
        // Every ZipException is caught here, including the one thrown below when isValidZipFile() is false. Callers
        // therefore get false both for "not encrypted" and for "could not be read".
        try {
            ZipFile zipFile = new ZipFile(file);
            zipFile.setFileNameCharset("GBK");
            boolean flag = zipFile.isValidZipFile();
            if (flag) {
                return zipFile.isEncrypted();
            } else {
                throw new ZipException("压缩文件不合法,可能被损坏.");
            }
        } catch (ZipException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Only the first header is checked, so later encrypted entries go unnoticed. Any failure
     * returns false, including an empty archive where nextFileHeader() yields null.
     */
    public static boolean isEncryptedRar(File file) {
        Archive a = null;
        try {
            a = new Archive(file);
            if ((a.nextFileHeader().isEncrypted())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != a) {
                try {
                    a.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
    /**
     * Returns the parent folder, under unzipDirectory, of the first non-directory entry, or null
     * if none is found or reading fails. Example: "/sd/out" with entry "vol1\\001.jpg" gives
     * "/sd/out/vol1" where the separator is '/'.
     */
    public static String getRarFirstDir(File file,String unzipDirectory) {
        String fileName = null;
        Archive a = null;
        FileOutputStream out = null;
        try {
            a = new Archive(file);
            FileHeader fh =  a.nextFileHeader();
            while(fh != null ){
                if (!fh.isDirectory()){
                    if (fh.isUnicode()){
                        fileName = fh.getFileNameW().trim();
                    }else{
                        fileName = fh.getFileNameString().trim();
                    }
                    String path = null;
                    // Separators in the entry name are normalised to the platform's, so
                    // lastIndexOf finds the last folder boundary.
                    if (File.separator.equals("/")){
                        path = unzipDirectory+"/"+fileName.replaceAll("\\\\","/");
                        path = path.substring(0,path.lastIndexOf("/"));
                    }else{
                        path = unzipDirectory+"/"+fileName.replaceAll("/","\\\\");
                        path = path.substring(0,path.lastIndexOf("\\"));
                    }
                    // path is empty only when unzipDirectory is empty and the entry sits at the
                    // top level. Example: "" with "a.jpg" gives "". That entry is skipped and the
                    // next header is tried.
                    if (!TextUtils.isEmpty(path)){
                        LogUtils.log("devuser", "文件名字====rar============================" + path);
                        return path;
                    }
                }
                fh = a.nextFileHeader();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != a) {
                try {
                    a.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    /**
     * 解压文件
     *
     * @param zipPath   压缩文件路径
     * @param descDir   目标文件路径
     * @param isReplace 解压密码
     * @return 解压后的文件数组
     * @throws Exception 解压失败会抛出异常
     */
    public static File[] unzip(String zipPath, String descDir, String isReplace) throws Exception {
        File zipFile = new File(zipPath);
        File[] files = unzipFile(zipFile, descDir, isReplace);
        return files;
    }

    /**
     * 解压至压缩文件同级目录
     *
     * @param zipPath 压缩文件路径
     * @return 解压后的文件数组文件
     * @throws Exception 解压失败会抛出异常
     */
    public static File[] unzipToParentDir(String zipPath, String isReplace) throws Exception {
        File zipFile = new File(zipPath);
        // getParentFile() is null for a bare name with no folder, such as "a.zip", which throws
        // here.
        File[] files = unzipFile(zipFile, zipFile.getParentFile().getAbsolutePath(), isReplace);
        return files;
    }

    /**
     * 解压文件
     *
     * @param zipFile   待解压缩的文件
     * @param descDir   指定解压目录
     * @param isReplace 解压密码
     * @return 解压后的文件数组
     * @throws Exception 解压失败会抛出异常
     */
    public static File[] unzipFile(File zipFile, String descDir, String isReplace) throws Exception {
        // When isValidZipFile() is false, ZipException is thrown before the destination is touched.
        ZipFile zipFile2 = new ZipFile(zipFile);
        zipFile2.setFileNameCharset("GBK");
        boolean flag = zipFile2.isValidZipFile();
        if (flag) {
            List<File> result = null;
            File pathFile = new File(descDir);
            if (!pathFile.exists()) {
                pathFile.mkdir();
            }
            //如果解压需要密码
            if (zipFile2.isEncrypted()) {
                // isReplace is used as the password here and must not be null when isEncrypted() is true.
                zipFile2.setPassword(isReplace.toCharArray());
            }
            List<net.lingala.zip4j.model.FileHeader> headerList = zipFile2.getFileHeaders();
            // Every entry name is checked before anything is written, so one bad entry aborts with
            // nothing extracted. Example: "../x.jpg" under "/sd/out" resolves to "/sd/x.jpg" and
            // is rejected.
            File baseDir = pathFile.getCanonicalFile();
            for (net.lingala.zip4j.model.FileHeader fileHeader : headerList) {
                if (!isInsideDir(baseDir, fileHeader.getFileName())) {
                    throw new ZipException("压缩文件不合法,可能被损坏.");
                }
            }
            zipFile2.extractAll(descDir);
            result = new ArrayList<>();
            // Entries where isDirectory() is true are left out. Result paths are built from pathFile, not
            // its canonical form.
            for (net.lingala.zip4j.model.FileHeader fileHeader : headerList) {
                if (!fileHeader.isDirectory()) {
                    result.add(new File(pathFile, fileHeader.getFileName()));
                }
            }
            File[] files = new File[result.size()];
            result.toArray(files);
            return files;
        } else {
            throw new ZipException("压缩文件不合法,可能被损坏.");
        }
    }

    /**
     * Only target is canonicalised here, so baseDir must already be canonical. Example: base
     * "/sd/out" becomes prefix "/sd/out/". That accepts "/sd/out/a.jpg" but rejects
     * "/sd/output/a.jpg", which a bare startsWith would pass.
     */
    private static boolean isInsideDir(File baseDir, String entryName) throws IOException {
        String basePath = baseDir.getPath();
        String target = new File(baseDir, entryName).getCanonicalPath();
        // An entry resolving to baseDir itself, such as ".", is accepted.
        if (target.equals(basePath)) {
            return true;
        }
        // The separator is appended only when absent, so a root base "/" stays "/" instead of
        // "//".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * 压缩文件或目录
     *
     * @param srcPath 待压缩的文件路径
     * @return 返回压缩文件的路径
     */
    public static String compress(String srcPath) {
        return compress(srcPath, null);
    }

    /**
     * 压缩文件或目录
     *
     * @param srcPath  待压缩的文件路径
     * @param dstPath  目标文件路径
     * @return 压缩后的文件路径
     */
    public static String compress(String srcPath, String dstPath) {
        return compress(srcPath, null, dstPath);
    }

    /**
     * 压缩文件或目录
     *
     * @param srcPath  待压缩的文件路径
     * @param password 压缩的密码
     * @param dstPath  目标文件路径
     * @return 压缩后的文件路径
     */
    public static String compress(String srcPath, String password, String dstPath) {
        // whole2Dest defaults to true, so a folder source goes through addFolder() rather than having its
        // children passed to addFiles().
        return compressTo(srcPath, password, true, dstPath);
    }

    /**
     * 压缩文件或目录
     *
     * @param srcPath    待压缩的文件路径
     * @param password   压缩的密码
     * @param whole2Dest 是否保持压缩选择文件的相对路径
     * @param dstPath    目标文件路径
     * @return 压缩后的文件路径
     */
    public static String compressTo(String srcPath, String password, boolean whole2Dest, String dstPath) {
        // Returns the zip path on success and null when ZipException is raised. Other exceptions propagate
        // to the caller.
        File srcFile = new File(srcPath);
        String dest = resolveZipName(srcFile, dstPath);
        // 创建压缩参数
        ZipParameters parameters = new ZipParameters();
        // 压缩方式
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        // 压缩等级
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        // 判断是否设置密码
        if (!TextUtils.isEmpty(password)) {
            // 加密
            parameters.setEncryptFiles(true);
            // 加密方式
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(password.toCharArray());
        }
        // 开始压缩
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(dest);
            if (srcFile.isDirectory()) {
                if (!whole2Dest) {
                    // Only the direct children of srcFile are collected; the folder itself is not
                    // passed.
                    File[] subFiles = srcFile.listFiles();
                    ArrayList<File> temp = new ArrayList<>();
                    Collections.addAll(temp, subFiles);
                    zipFile.addFiles(temp, parameters);
                } else {
                    zipFile.addFolder(srcFile, parameters);
                }
            } else {
                zipFile.addFile(srcFile, parameters);
            }
        } catch (ZipException e) {
            e.printStackTrace();
            dest = null;
        }
        return dest;
    }

    /**
     * 解析压缩文件保存路径
     *
     * @param srcFile 待压缩的文件路径
     * @param dst     目标文件路径
     * @return 返回合法的压缩文件保存路径
     */
    private static String resolveZipName(File srcFile, String dst) {
        // An empty dst puts "<name>.zip" beside the source. A dst ending in the separator is a
        // folder that receives "<name>.zip"; any other dst is the full output path. Example:
        // "/sd/a/pic.jpg" with no dst gives "/sd/a/pic.zip".
        String dest = null;
        if (TextUtils.isEmpty(dst)) {
            if (srcFile.isDirectory()) {
                dest = srcFile.getParent() + File.separator + srcFile.getName() + ".zip";
            } else {
                // The name is cut at its last dot, so "a.b.jpg" becomes "a.b". A name with no dot
                // is used whole.
                int dot = srcFile.getName().lastIndexOf(".");
                String fileName = dot < 0 ? srcFile.getName() : srcFile.getName().substring(0, dot);
                dest = srcFile.getParent() + File.separator + fileName + ".zip";
            }
        } else {
            // 创建目录
            ensureDirExists(dst);
            if (dst.endsWith(File.separator)) {
                String fileName = srcFile.isDirectory() || srcFile.getName().lastIndexOf(".") < 0 ? srcFile.getName() : srcFile.getName().substring(0, srcFile.getName().lastIndexOf("."));
                dest = dst + fileName + ".zip";
            } else {
                dest = dst;
            }
        }
        return dest;
    }

    /**
     * 创建需要的文件夹
     *
     * @param dirName 目录的路径
     */
    private static void ensureDirExists(String dirName) {
        // A path not ending in the separator is treated as a file path, and only its parent is
        // created. Example: "/sd/out/a.zip" creates "/sd/out". A path with no separator makes
        // substring throw.
        File dirFile;
        // 接收的是目录
        if (dirName.endsWith(File.separator)) {
            dirFile = new File(dirName);
        } else {
            dirFile = new File(dirName.substring(0, dirName.lastIndexOf(File.separator)));
        }
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    public static native int executeCommand(String command);
}
