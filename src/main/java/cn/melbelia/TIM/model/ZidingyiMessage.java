/*
 * Shows a chat message as a card built from its custom elements: a title, an HTML body and an
 * image URL. showMessage clears the view holder, inflates item_zidingyi and fills it from elements
 * 0 to 2. It then adds the card to the bubble and shows the status. getSummary returns a fixed
 * label.
 */
package cn.melbelia.TIM.model;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbelia.TIM.adapters.ChatAdapter;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

public class ZidingyiMessage extends Message {
    private CustomMessage.Type type;

    public ZidingyiMessage(TIMMessage message) {
        this.message = message;
    }


    @Override
    public void showMessage(final ChatAdapter.ViewHolder viewHolder, Context context) {

        type = CustomMessage.Type.INVALID;
        clearView(viewHolder);
        View view = View.inflate(context, R.layout.item_zidingyi,null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
        // The element order is fixed: 0 is the title, 1 is the content and 2 is the image URL. An
        // element at these positions that is not a TIMCustomElem throws ClassCastException.
        String title = ((TIMCustomElem) message.getElement(0)).getDesc();
        String content = ((TIMCustomElem) message.getElement(1)).getDesc();
        String imageurl = ((TIMCustomElem) message.getElement(2)).getDesc();
        Log.i("bxjdesc","title"+title+"content"+content+"imageurl"+imageurl);
        tv_title.setText(title);
        // The content desc is parsed as HTML, so tags in it are rendered rather than shown as
        // literal text.
        tv_content.setText(Html.fromHtml(content));
        Log.i("bxjdesc","content"+content);
        GlideUtils.loadAvatars(context, imageurl, iv_image);
        getBubbleView(viewHolder).addView(view);
        showStatus(viewHolder);
    }


    @Override
    public String getSummary() {
        return "[论坛帖子]";
    }

    public enum Type {
        TYPING,
        INVALID,
    }

    /**
     * The body is empty, so calling save stores nothing.
     */
    @Override
    public void save() {

    }
}
