/*
 * Wraps an image message, either received or built from a local file for sending. showMessage
 * clears the bubble, adds a fixed-size square ImageView and has Glide load the URL chosen by
 * getImageUrl into it. The summary is a fixed label.
 */
package cn.melbelia.TIM.model;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.melbelia.TIM.adapters.ChatAdapter;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessage;

/**
 * An image message, shown as a square thumbnail.
 */
public class ImageMessage extends Message {

    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    /** A new message to send holding the image file at path. */
    public ImageMessage(String path) {
        // Holds only the local path; the element's list of image URLs is read from the message
        // itself.
        message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(path);
        message.addElement(elem);
    }

    /** URL of the thumbnail (or of any size there is), or null. */
    public String getImageUrl() {
        // Elements are scanned in order, and the first image element that yields any URL decides
        // the result.
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            if (elem == null || elem.getType() != TIMElemType.Image) {
                continue;
            }
            String url = null;
            for (TIMImage image : ((TIMImageElem) elem).getImageList()) {
                // The first size's URL is kept unless a Thumb comes later: for the list [Original,
                // Thumb, Large] the result is the Thumb's URL, and with no Thumb it is Original's.
                if (url == null || image.getType() == TIMImageType.Thumb) {
                    url = image.getUrl();
                }
            }
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        // 120 dp is converted to pixels, so a screen of density 3 gives a 360 px square.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, context.getResources().getDisplayMetrics());
        ImageView iv = new ImageView(context);
        iv.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String url = getImageUrl();
        // Without a URL an empty square is shown.
        if (url != null) {
            Glide.with(context).load(url).into(iv);
        }
        getBubbleView(viewHolder).addView(iv);
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        return "[图片]";
    }

    @Override
    public void save() {
    }
}
