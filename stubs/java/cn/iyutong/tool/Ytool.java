// Stand-in for the cn.iyutong.tool library (no registry serves it): opens downloaded files in
// other apps through the app's FileProvider and converts JSON lists.
package cn.iyutong.tool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Ytool {

    public static void openMpkg(Activity activity, String path) {
        open(activity, path, "application/octet-stream");
    }

    public static void openKlwp(Activity activity, String path) {
        open(activity, path, "application/octet-stream");
    }

    public static void openApk(Activity activity, String path) {
        open(activity, path, "application/vnd.android.package-archive");
    }

    /**
     * Views the file in another app; an empty type is taken from the extension. Throws
     * ActivityNotFoundException when no app handles it.
     */
    public static void open(Activity activity, String path, String type) {
        File file = new File(path);
        if (TextUtils.isEmpty(type)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase(Locale.ROOT);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (type == null) {
                type = "*/*";
            }
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /** The key's value from each object of the list; an empty list for null. */
    public static List<String> JsonListToString(JsonList list, String key) {
        List<String> values = new ArrayList<>();
        for (JsonMap map : JsonListToJsonMap(list)) {
            values.add(map.getString(key));
        }
        return values;
    }

    public static List<JsonMap> JsonListToJsonMap(JsonList list) {
        List<JsonMap> maps = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                JsonMap map = list.getJsonMap(i);
                if (map != null) {
                    maps.add(map);
                }
            }
        }
        return maps;
    }
}
