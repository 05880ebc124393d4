/*
 * Supplies the pages of a photo ViewPager for the album held by a FragGalery. Each page is a
 * vertical LinearLayout holding a zoomable TouchImageView and, for non-customer users, an
 * add-photo button. A position inside photos_url shows that photo, loaded by Glide. For
 * non-customers one extra trailing page shows only the button, which calls
 * fragGalery.open_choose_img. Page roots are tagged TAG_PAGE plus the photo key, or TAG_LAST for
 * the button page, and their children are tagged TAG_Pht and TAG_btAdd.
 */
package com.fennotia.yousefmetany;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.fennotia.yousefmetany.frags.FragGalery;

public class PagerAdapterSub extends PagerAdapter {

    static public final String TAG_PAGE="TAG_PAGE_";
    static public final String TAG_LAST="TAG_LAST";

    static public final String TAG_Pht="TAG_Pht";
    static public final String TAG_btAdd="TAG_btAdd";

    Activity objActiv;
    FragGalery fragGalery;

    Bitmap bmpImg;


    public PagerAdapterSub(Activity activ , FragGalery fragAlbum) {
        this.objActiv = activ;
        this.fragGalery = fragAlbum;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        LinearLayout pnlItem = new LinearLayout(container.getContext());
        pnlItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        pnlItem.setOrientation(LinearLayout.VERTICAL);


        //region TouchImageView
        TouchImageView tcI = create_touch_mg();
        pnlItem.addView(tcI);
        //endregion


        //region Button bt_add
        Button bt_add = null;
        // AppUtil.login_type is set in Main2Activity.after_load_fbase; customers get no button at
        // all, so bt_add stays null.
        if(AppUtil.login_type != FBaseSettings.UI_KIND_CUSTOMER) {
            bt_add = create_bt_Add();
            pnlItem.addView(bt_add);
        }
        //endregion

        if(fragGalery.albumItem.photos_url == null
            || position >= fragGalery.albumItem.photos_url.size()
        ){  //show button

            // A position past the last photo is the trailing add page. For example, a lawyer with
            // 3 photos gets 4 pages, and position 3 lands here; with a null list only this page
            // exists.
            pnlItem.setTag(TAG_LAST);

            tcI.setImageBitmap(null);
            tcI.setVisibility(View.GONE);

            if(bt_add != null)
                bt_add.setVisibility(View.VISIBLE);

        }else{  //show image

            // photos_key is read at the same position as photos_url, so both lists need the same
            // order and at least as many entries.
            pnlItem.setTag(TAG_PAGE + fragGalery.albumItem.photos_key.get(position));

            tcI.setVisibility(View.VISIBLE);
            if(bt_add != null)
                bt_add.setVisibility(View.GONE);

            // The bitmap arrives asynchronously and is placed into the view through
            // TouchImageView.SimpleTarget1.
            Glide.with(objActiv)
                .asBitmap()
                .load(fragGalery.albumItem.photos_url.get(position))
                .into(new TouchImageView.SimpleTarget1(tcI));

            Log.d("mhd-mbd",position + " , " + fragGalery.albumItem.photos_url.get(position));
        }


        container.addView(pnlItem, 0);

        // The page view itself is the key object, which isViewFromObject and destroyItem rely on.
        return pnlItem;
    }

    TouchImageView create_touch_mg(){
        TouchImageView tcI = new TouchImageView(objActiv);
        tcI.setTag(TAG_Pht);
        tcI.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        return tcI;
    }

    Button create_bt_Add(){
        Button bton = new Button(objActiv);
        bton.setTag(TAG_btAdd);
        bton.setText("إضافة صورة للألبوم");
        bton.setBackgroundResource(R.drawable.back_02);
        bton.setTextColor(ContextCompat.getColor(objActiv,R.color.colorPrimaryDark));
        bton.setPadding(
                AppUtil.dpToPixel(objActiv,30),
                AppUtil.dpToPixel(objActiv,10),
                AppUtil.dpToPixel(objActiv,30),
                AppUtil.dpToPixel(objActiv,10)
                );

        LinearLayout.LayoutParams lpm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lpm.topMargin = AppUtil.dpToPixel(objActiv,50);
        lpm.rightMargin = AppUtil.dpToPixel(objActiv,50);
        lpm.leftMargin = AppUtil.dpToPixel(objActiv,50);

        bton.setLayoutParams(lpm);
        // The touch listener is set first and the click listener next; both stay on the button.
        bton.setOnTouchListener(new AppUtil.BtnTouch01(objActiv));

        bton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The login type is checked again at click time, not only when the page was built.
                if(AppUtil.login_type != FBaseSettings.UI_KIND_CUSTOMER)
                    fragGalery.open_choose_img();
            }
        });


        return bton;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {

        // The key object is the page view, so it is removed from the pager directly.
        View objPage = (View)object;

        ViewPager vp =  (ViewPager) container;
        vp.removeView(objPage);
    }

    @Override
    public int getCount() {
        // Customers see exactly the photos, and everyone else gets one more page for the add
        // button. For example, 5 photos give 5 pages for a customer and 6 otherwise, and a null
        // list gives 0 or 1.
        if(AppUtil.login_type == FBaseSettings.UI_KIND_CUSTOMER){
            return (fragGalery.albumItem.photos_url == null) ? 0 : fragGalery.albumItem.photos_url.size();
        }
        else
            return (fragGalery.albumItem.photos_url == null) ? 1 : fragGalery.albumItem.photos_url.size() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter keeps no state of its own for the pager to restore.
        return null;
    }

}
