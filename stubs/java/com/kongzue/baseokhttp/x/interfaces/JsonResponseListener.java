// Stand-in for BaseOkHttpX's response callback (no registry serves that library).
package com.kongzue.baseokhttp.x.interfaces;

import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;

public interface JsonResponseListener {

    /** Called on the main thread; on a failure the map is empty and the exception is set. */
    void onResponse(BaseHttpRequest request, JsonMap main, Exception error);
}
