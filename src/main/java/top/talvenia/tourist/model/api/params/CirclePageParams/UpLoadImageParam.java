/*
 * Builds a multipart RequestParams for uploading images. Each setter adds one file under a key
 * made from a prefix and the caller's index, and getRequestParams returns the accumulated set.
 */
package top.talvenia.tourist.model.api.params.CirclePageParams;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class UpLoadImageParam {
    private RequestParams params;

    public UpLoadImageParam() {
        params = new RequestParams();
    }

    public void setSmallImageUrl(int index, String smallImageUrl) {
        try {
            // The key joins the prefix and the index, so index 2 gives "smallImage2"; reusing an
            // index puts a new file under the same key.
            params.put("smallImage"+index, new File(smallImageUrl), "multipart/form-data");
        } catch (FileNotFoundException e) {
            // If the file cannot be opened, the exception is printed, the call returns normally
            // and that image is not in the set.
            e.printStackTrace();
        }
    }

    public void setBigImageUrl(int index, String bigImageUrl) {
        try {
            params.put("bigImage"+index, new File(bigImageUrl), "multipart/form-data");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public RequestParams getRequestParams() {
        return params;
    }
}
