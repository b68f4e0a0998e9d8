/*
 * Feeds an adapter view from a list of IllnessImg, where row p shows element p+1 and the row at
 * index size-1 shows the add-image drawable. Local images, type "0", load from the file system
 * with Constant.mOptions. All others load from the resource server with the options built in the
 * constructor.
 */
package com.belnelia.docstudiopatient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belnelia.docstudiopatient.R;
import com.belnelia.docstudiopatient.model.IllnessImg;
import com.belnelia.docstudiopatient.utils.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class IllnessAdapter extends BaseAdapter {

    private List<IllnessImg> illnessImgs;
    private Context mContext;
    private DisplayImageOptions mOptions;

    public IllnessAdapter(Context mContext, List<IllnessImg> illnessImgs) {
        this.mContext = mContext;
        this.illnessImgs = illnessImgs;

        // Remote images show image_add while loading, for an empty URI and on failure. They are
        // cached in memory and on disk, follow EXIF orientation, decode as RGB_565 and fade in
        // over 388 ms.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_add)
                .showImageForEmptyUri(R.drawable.image_add).showImageOnFail(R.drawable.image_add).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(388)).build();

    }

    @Override
    public int getCount() {
        // Reports the list size, except that a list of four reports three rows. For example, three
        // elements give rows 0 and 1 showing elements 1 and 2, with row 2 as the add tile. Four
        // elements give rows 0 to 2 showing elements 1 to 3, with no add tile.
        return null == illnessImgs ? 0 : (illnessImgs.size() == 4 ? 3 : illnessImgs.size());
    }

    @Override
    public Object getItem(int position) {
        return illnessImgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call, and convertView is not reused.
        View view = View.inflate(mContext, R.layout.item_image, null);
        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);

        if (position == illnessImgs.size() - 1) {
            iv_image.setImageResource(R.drawable.image_add);
        } else {
            // Because of the offset by one, element 0 is never drawn as an image.
            IllnessImg illnessImg = illnessImgs.get(position + 1);
            if ("0".equals(illnessImg.getType())) {// 本地加载
                ImageLoader.getInstance().displayImage("file://" + illnessImg.getPath(), iv_image,
                        Constant.mOptions);
            } else {
                ImageLoader.getInstance().displayImage("http://203.0.113.10:7001/km_jkyh_resource" + illnessImg.getPath(),
                        iv_image, mOptions);
            }
        }
        return view;
    }

}
