// Stand-in for the cn.iyutong.tool library (no registry serves it): the download folder names.
package cn.iyutong.tool;

public class Download {

    /** Index 0 is the "all" entry; 1-5 are the folders under filesDir/文件下载. */
    public static String[] getType_name = {"全部", "mpkg目录", "图片壁纸目录", "nova目录", "apk目录", "其他目录"};
}
