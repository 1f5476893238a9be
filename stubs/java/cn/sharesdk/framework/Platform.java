// Stand-in for a ShareSDK platform: share(..) keeps the params and reports onComplete on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;

    private static Platform lastShared;
    private final String name;
    private PlatformActionListener listener;
    private ShareParams shareParams;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * lastShared and getLastShared exist only in this stub, so tests can read which platform was
     * shared last.
     */
    public static Platform getLastShared() {
        return lastShared;
    }

    public ShareParams getShareParams() {
        return shareParams;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    /**
     * Always reports onComplete, posted to the main looper, and never onError or onCancel, unlike
     * ShareSDK, where a share can fail or be cancelled.
     */
    public void share(ShareParams params) {
        shareParams = params;
        lastShared = this;
        final PlatformActionListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    l.onComplete(Platform.this, 9, new HashMap<String, Object>());
                }
            });
        }
    }

    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<String, Object>();

        public HashMap<String, Object> getValues() {
            return values;
        }

        public void setTitle(String s) {
            values.put("title", s);
        }

        public void setTitleUrl(String s) {
            values.put("titleUrl", s);
        }

        public void setText(String s) {
            values.put("text", s);
        }

        public void setImageUrl(String s) {
            values.put("imageUrl", s);
        }

        public void setImagePath(String s) {
            values.put("imagePath", s);
        }

        public void setFilePath(String s) {
            values.put("filePath", s);
        }

        public void setUrl(String s) {
            values.put("url", s);
        }

        public void setSiteUrl(String s) {
            values.put("siteUrl", s);
        }

        public void setVenueName(String s) {
            values.put("venueName", s);
        }

        public void setComment(String s) {
            values.put("comment", s);
        }

        public void setShareType(int type) {
            values.put("shareType", type);
        }
    }
}
