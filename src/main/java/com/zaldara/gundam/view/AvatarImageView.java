/*
 * Draws a circular avatar: the image is clipped to a circle of avatarRadius, optionally inside a
 * colored rank ring with magenta wedges marking the star count. onDraw picks the path. With no
 * drawable it draws only a white disc. With onlyAvatar it draws a white disc plus the clipped
 * image. Otherwise it draws ring, image, then stars, in that order, so the image covers the ring's
 * middle and the stars sit on top. setAvatarImageByIconKey loads a URL chosen by avatarImageLevel
 * through Universal Image Loader, or a bundled default when the key is empty.
 */
package com.zaldara.gundam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.ImageUtil;
import com.zaldara.gundam.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AvatarImageView extends ImageView {

    /**
     * 排名圈的颜色枚举
     */
    public static final int[] RANK_COLORS = new int[]{
            0xFFFCEDCD,
            0xFF9ECC57,
            0xFF29CCF1,
            0xFF9957AF,
            0xFFF39800,
    };

    public static final int BIG_STAR_SIZE = 5;

    /**
     * Defaults that XML attributes can replace in the two-argument constructor.
     */
    protected int avatarRadius = Utils.dip2px(30);
    protected int rankCircleWidth = Utils.dip2px(5);
    protected int rank = 0;
    protected int star = 1;
    protected boolean onlyAvatar = false;
    /**
     * A value of 2 selects the standard-size image URL; any other value selects the small one.
     */
    protected int avatarImageLevel = 2;

    protected Paint maskPaint;
    protected Paint rankPaint;
    protected Rect srcRect;
    protected Rect targetRect;
    protected RectF floatRect;

    public AvatarImageView(Context context) {
        super(context);
        initMyself();
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Attributes are read by index: 0 radius, 1 ring width, 2 image level, 3 avatar-only
            // flag.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AvatarView);
            if (ta != null) {
                avatarRadius = ta.getDimensionPixelSize(0, avatarRadius);
                rankCircleWidth = ta.getDimensionPixelSize(1, rankCircleWidth);
                avatarImageLevel = ta.getInt(2, avatarImageLevel);
                onlyAvatar = ta.getBoolean(3, onlyAvatar);
                ta.recycle();
            }
        }
        initMyself();
    }

    protected void initMyself() {
        // Its transfer mode is replaced before each use: SRC_IN for clipping the image, DST_OUT
        // for cutting out the star wedges.
        maskPaint = new Paint();
        maskPaint.setFilterBitmap(false);

        rankPaint = new Paint();
        rankPaint.setFilterBitmap(true);
        rankPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        rankPaint.setAntiAlias(true);

        srcRect = new Rect();
        targetRect = new Rect();

        floatRect = new RectF();

        if (Build.VERSION.SDK_INT <= 19) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            // 无图像,画一个白色的背景圆圈
            drawBackground(canvas);
        } else {
            try {
                if (onlyAvatar) {
                    drawBackground(canvas);
                    drawSrcIcon(canvas, drawable);
                } else {
                    // 已有图像,那么则按照正常流程绘制
                    drawRank(canvas);
                    drawSrcIcon(canvas, drawable);
                    drawStar(canvas);
                }
            } catch (OutOfMemoryError e) {
                System.gc();
            } catch (Exception e) {
                System.gc();
            }
        }
    }

    /**
     * Draws an opaque disc into an offscreen layer the size of the target square, then draws the
     * bitmap with SRC_IN so that only pixels inside the disc remain. The whole bitmap is scaled
     * into the 2×radius square, so its aspect ratio is not kept.
     */
    protected void drawSrcIcon(Canvas canvas, Drawable drawable) {
        int centerX = canvas.getWidth() / 2;
        int centerY = canvas.getHeight() / 2;

        // 计算图像实际的数据
        Bitmap bitmap = ImageUtil.drawableToBitmap(drawable);

        // 设置icon的绘画区域
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        targetRect.set(centerX - avatarRadius, centerY - avatarRadius, centerX + avatarRadius, centerY + avatarRadius);

        int saveCount = canvas.saveLayer(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        // Only the alpha of rankPaint matters here. It holds whatever color was last set (white or
        // a rank color), all of which are opaque.
        canvas.drawCircle(targetRect.centerX(), targetRect.centerY(), avatarRadius, rankPaint);

        // 裁剪图像
        canvas.drawBitmap(bitmap, srcRect, targetRect, maskPaint);

        canvas.restoreToCount(saveCount);
    }

    /**
     * 绘制背景的圆圈
     */
    protected void drawBackground(Canvas canvas) {
        float centerX = canvas.getWidth() / 2f;
        float centerY = canvas.getHeight() / 2f;
        rankPaint.setColor(0xFFFFFFFF);
        // One pixel larger than the avatar, so a thin white rim shows around the clipped image.
        canvas.drawCircle(centerX, centerY, avatarRadius + 1, rankPaint);
    }

    /**
     * 绘制排名圈圈
     */
    protected void drawRank(Canvas canvas) {
        // The white circle one pixel wider gives the ring a light outline. The avatar drawn later
        // covers the inner part, leaving a colored band rankCircleWidth wide.
        int radius = rankCircleWidth + avatarRadius;
        float centerX = canvas.getWidth() / 2f;
        float centerY = canvas.getHeight() / 2f;
        rankPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(centerX, centerY, radius + 1, rankPaint);
        rankPaint.setColor(RANK_COLORS[rank]);
        canvas.drawCircle(centerX, centerY, radius, rankPaint);
    }

    /**
     * 绘制星级
     */
    protected void drawStar(Canvas canvas) {
        // Draws pie wedges over the ring's full radius, starting at the top (-90°) and going
        // clockwise, then punches out the avatar-sized center with DST_OUT so that only arcs on
        // the ring remain. For star 7: one big and two small wedges; start -100, big -100..-80,
        // small -75..-67, small -62..-54. With star 0 nothing is drawn.
        int radius = rankCircleWidth + avatarRadius;
        float centerX = canvas.getWidth() / 2f;
        float centerY = canvas.getHeight() / 2f;
        floatRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        int bigCount = star / 5;
        int smallCount = star % 5;

        float bigWidth = 20;
        float smallWidth = 8;
        float spaceWidth = 5;

        float startAngle = -90 - (bigCount > 0 ? bigWidth : smallWidth) / 2;
        rankPaint.setColor(0xFFE4007F);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        int saveCount = canvas.saveLayer(floatRect.left, floatRect.top, floatRect.right, floatRect.bottom, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        // 绘制大图标
        for (int i = 0; i < bigCount; i++) {
            canvas.drawArc(floatRect, startAngle, bigWidth, true, rankPaint);
            startAngle += bigWidth + spaceWidth;
        }

        // 绘制小图标
        for (int i = 0; i < smallCount; i++) {
            canvas.drawArc(floatRect, startAngle, smallWidth, true, rankPaint);
            startAngle += smallWidth + spaceWidth;
        }

        canvas.drawCircle(centerX, centerY, avatarRadius, maskPaint);
        canvas.restoreToCount(saveCount);
    }

    // ---------------------------------供外部类使用的方法--------------------

    public void setAvatarImageByIconKey(String iconKey) {
        // Empty or null keys fall back to the bundled default avatar.
        if (CheckUtil.isNotNull(iconKey)) {
            String url = null;
            if (avatarImageLevel == 2) {
                url = SaniiAPI.getStandardUrlByImageKey(iconKey);
            } else {
                url = SaniiAPI.getSmallUrlImageKey(iconKey);
            }
            ImageLoader.getInstance().displayImage(url, this);
        } else {
            setImageResource(R.drawable.avatar_default);
        }
    }

    // -------------------------------各种获取属性的方法---------------------------------------

    public int getAvatarRadius() {
        return avatarRadius;
    }

    public void setAvatarRadius(int avatarRadius) {
        this.avatarRadius = avatarRadius;
    }

    public int getRankCircleWidth() {
        return rankCircleWidth;
    }

    public void setRankCircleWidth(int rankCircleWidth) {
        this.rankCircleWidth = rankCircleWidth;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public boolean isOnlyAvatar() {
        return onlyAvatar;
    }

    public void setOnlyAvatar(boolean onlyAvatar) {
        this.onlyAvatar = onlyAvatar;
    }

    public int getAvatarImageLevel() {
        return avatarImageLevel;
    }

    public void setAvatarImageLevel(int avatarImageLevel) {
        this.avatarImageLevel = avatarImageLevel;
    }
}
