/*
 * Crops an image for the caller. It reads a file path and a crop range type from the intent,
 * decodes a compressed bitmap, and sizes a TouchImageView so the image's shorter side fills the
 * screen width. When the choose button is tapped and the view's mode is 0, the cropped bitmap is
 * returned as bytes with result code 2.
 */
package com.zaldara.gundam.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.util.ImageUtil;
import com.zaldara.gundam.view.ImageRangeView;
import com.zaldara.gundam.view.TouchImageView;

/**
 * 图片裁剪Activity<br>
 * 裁剪图片后返回data，字节数组格式
 */
@SuppressLint("ResourceAsColor")
public class ImageCutActivity extends BaseActivity {

    private TouchImageView touchImageView;
    private int screenWidth;
    private TextView choose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_cut);

        // The same path is used both to decode the bitmap and to pick its image format.
        String path = getIntent().getStringExtra("uri");
        // Defaults to 0 when the caller passes no range type.
        int rangeType = getIntent().getIntExtra("rangeType", 0);
        //设置裁剪范围类型
        ImageRangeView rangeView = (ImageRangeView) findViewById(R.id.range_view);
        rangeView.setRangeType(rangeType);

        //压缩并获取Bitmap
        Bitmap bm = ImageUtil.compressBitmapFromFile(path, 600);

        touchImageView = (TouchImageView) findViewById(R.id.touch_image_view);
        touchImageView.setTouchImageBitmap(bm, ImageUtil.getFormatByUri(path));

        //设置touchImageView的layout
        screenWidth = N13Application.screenWidth;
        int borderWidth = screenWidth;
        int imgWidth = bm.getWidth();
        int imgHeight = bm.getHeight();
        int layout_w=borderWidth;
        int layout_h=borderWidth;
        float scale;
        // The shorter side is scaled to the screen width. On a 1080-wide screen, a 600x900 image
        // gets scale 1.8 and becomes 1080x1620, while a 900x600 image becomes 1620x1080.
        if(imgWidth<=imgHeight){        //当图片宽度小于等于图片高度时，使宽度等于屏幕宽度，按比例设置高度
            scale = (float)borderWidth/imgWidth;
            layout_h = (int) (imgHeight*scale);
        }else{
            scale = (float)borderWidth/imgHeight;
            layout_w = (int) (imgWidth*scale);
        }

        // The image is pushed down by one sixth of the screen width, which is 180 on a 1080-wide
        // screen.
        int coord = screenWidth/6;
        FrameLayout.LayoutParams touchImageViewLp = new FrameLayout.LayoutParams(layout_w, layout_h);
        touchImageViewLp.setMargins(0, coord, 0, 0);
        touchImageView.setLayoutParams(touchImageViewLp);
        // FIT_XY stretches the bitmap to the computed size, which already keeps the aspect ratio
        // apart from integer truncation.
        touchImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        //隐藏GridView
        GridView gridView = (GridView) findViewById(R.id.GridView1);
        gridView.setVisibility(View.INVISIBLE);
        //完成按钮点击监听
        choose = (TextView) findViewById(R.id.choose);
        choose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Taps are ignored unless the touch view reports mode 0.
                if(touchImageView.getMode()==0){
                    Intent data = new Intent();
                    Bitmap bitmap = touchImageView.getCutBitmap();
                    data.putExtra("data", ImageUtil.bitmap2bytes(bitmap, 100));
                    // The caller must check for result code 2; this is not RESULT_OK.
                    setResult(2, data);
                    // The bytes are already in the intent, so the cropped bitmap can be released
                    // before finishing.
                    bitmap.recycle();
                    finish();
                }
            }
        });
    }


    @Override
    public void finish() {
        super.finish();

    }
}
