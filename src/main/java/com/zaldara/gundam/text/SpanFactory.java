/*
 * Converts between a server text format, in which contacts, dimensions and images are written as
 * brace tags such as " {c,42,Bob } ", and Android spanned text. For outgoing text, tags are
 * inserted into an EditText with an ImageSpan drawn over them. getEncodeText then escapes the text
 * around those spans with encode and joins it with the tags unchanged. Incoming text is scanned
 * with one brace pattern: decode2Text turns each tag into a readable word, while
 * dealSpannableString passes each tag to getSpannableStringByPatternText for a blue name bitmap, a
 * click handler or a remote image. The TextView setters add truncation and web links and switch
 * the view to a movement method so that clicks reach the spans.
 */
package com.zaldara.gundam.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldara.gundam.activity.StartActivityManager;
import com.zaldara.gundam.domain.Dimension;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.spansupport.URLImageSpan;
import com.zaldara.gundam.view.TextViewFixTouchConsume;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanFactory {
    
    public static String ESC = "\\"; 
    public static String BEGIN_CHARACTER = "{";
    /**
     * The closing marker starts with a space, so every tag ends in " }"; the brace pattern used
     * for parsing requires that space before the closing brace.
     */
    public static String END_CHARACTER = " }";
    
    public static String TYPE_CONTACT = "c";
    public static String TYPE_DIMENSION = "dims";

    public static String TYPE_CONTENT_IMG = "img";
    
    /**
     * Character count past which cutContent truncates. It is measured on the expanded text, where
     * contact and dimension tags still count at their full encoded length because their characters
     * stay under the image span.
     */
    public static int MAX_POST_TEXT_LENGTH = 150;
    
    public static void addContactSpan(EditText editor,User contact){
        String content = getUserTypeContent(contact);
        SpannableString spanString = new SpannableString(content);
        ImageSpan span = new ImageSpan(editor.getContext(),getContactBitmap(editor.getPaint(),contact.getNickName()));
        // The tag carries one padding space on each side. The span covers only indexes 1 to length
        // - 1, so the drawn name keeps a visible space on either side.
        spanString.setSpan(span, 1,content.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The tag is inserted at the cursor; any selected text is left in place rather than
        // replaced.
        editor.getText().insert(editor.getSelectionStart(), spanString);
    }
    
    /**
     * 获取用户的标签性内容
     * 
     * @param user
     * @return
     */
    public static String getUserTypeContent(User user){
        // For user 42 named Bob this gives " {c,42,Bob } ". The name passes through encode, so
        // backslashes and braces in it are escaped.
        String content = String.format(" %s%s,%d,%s%s ", BEGIN_CHARACTER,TYPE_CONTACT,user.getUserId(),encode(user.getNickName()),END_CHARACTER);
        return content;
    }
    
    /**
     * 获取星区的标签性内容
     * 
     * @param dimension
     * @return
     */
    public static String getDimensionTypeContent(Dimension dimension){
        String content = String.format(" %s%s,%d,%s%s ", BEGIN_CHARACTER,TYPE_DIMENSION,dimension.getDimensionId(),encode(dimension.getName()),END_CHARACTER);
        return content;
    }
    
 
    /**
     * 根据 nickName 生成 蓝色的 bitmap
     * 
     * @param textPaint
     * @param nickName
     * @return
     */
    private static Bitmap getContactBitmap(TextPaint textPaint,String nickName){
        // Works on a copy so the colour and bold flags do not change the paint of the view that is
        // passed in.
        TextPaint paint = new TextPaint(textPaint);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        paint.setARGB(255, 0x00, 0x93, 0xdd);
        Paint.FontMetrics fm = paint.getFontMetrics(); 
        float w = paint.measureText(nickName);
        float h = (fm.descent-fm.ascent)  + fm.leading; 
        // Width comes from the measured text and height from the font's line height. An empty name
        // gives a width of zero, which createBitmap rejects with an exception.
        Bitmap bitmap = Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.ARGB_8888); 
        Canvas canvas = new Canvas(bitmap); 
        // The baseline is placed at -ascent so the tops of the tallest glyphs touch the bitmap's
        // top edge.
        canvas.drawText(nickName, 0, -fm.ascent, paint); 
        return bitmap;
    }
    
    /**
     * 转义反斜杠和花括号
     * 
     * @param text
     * @return
     */
    public static String encode(String text){
        // Backslashes are doubled first, so the backslashes added for braces afterwards are not
        // doubled again. For example, "a{b" becomes "a\{b".
        return text.replaceAll("\\\\", "\\\\\\\\")
                        .replaceAll("\\{", "\\\\{")
                        .replaceAll("\\}", "\\\\}");
    }
    
    /**
     * 解码
     * 
     * @param text
     * @return
     */
    public static String decode(String text){
        // Undoes encode in reverse order, so "a\{b" becomes "a{b" again.
        return text.replaceAll("\\\\\\}", "\\}")
                                 .replaceAll("\\\\\\{", "\\{")
                                 .replaceAll("\\\\\\\\", "\\\\");
    }
    


    /**
     * 将服务器数据转换成纯文本
     *
     * @param text
     * @return
     */
    public static String decode2Text(String text) {
        StringBuilder sb = new StringBuilder();
        try {
            // Matches "{", then one or more characters that are not "{", then " }", which covers
            // the tags written by the type-content methods.
            Pattern pattern = Pattern.compile("\\{[^\\{]+ \\}");
            Matcher matcher = pattern.matcher(text);
            int length = text.length();
            int offset = 0;
            while(matcher.find()){
                String matcherText = matcher.group();
                int start = matcher.start();
                // Plain text between two tags is unescaped; the tag itself is replaced by its
                // readable form.
                sb.append(decode(text.subSequence(offset, start).toString()));
                sb.append(getTextByPatternText(matcherText));
                offset = matcher.end();
            }
            // Appends whatever follows the last tag. With no tags at all, this is the whole input,
            // decoded.
            if(offset < length)
                sb.append(decode(text.subSequence(offset, length).toString()));   
            return sb.toString();
        } catch (Exception e) {
            sb.delete(0, sb.length());
            return "";
        }finally{
             sb.delete(0, sb.length());
        }
    }

    /**
     * 根据 pattern 编码的文本 获取 Text 
     * 
     * @param patternText
     * @return
     */
    public static String getTextByPatternText(String patternText){
        String text = patternText;
        // Strips the leading '{' and the trailing " }". For example, "{c,42,Bob }" becomes
        // "c,42,Bob". Field 0 is the type, 1 the id or image key, and 2 the name, which keeps any
        // commas it holds.
        String[] array = patternText.substring(1, patternText.length() - 2).split(",", 3);
        String type = array[0];        
        // For "{c,42,Bob }" the result is "Bob". A type that is not recognised leaves the whole
        // tag text unchanged.
        if(type.equals(TYPE_CONTACT)){
            text = decode(array[2]);
        }else if(type.equals(TYPE_CONTENT_IMG)){
            text = "[图片]";
        }else if (type.equals(TYPE_DIMENSION)) {
            text = decode(array[2]);
        }
        return text;
    }
    
    
    /**
     * 根据pattern  编码的Text 获取 SpannableString
     * 
     * @param textView
     * @param text
     * @param isCut
     * @return
     */
    public static SpannableString getSpannableStringByPatternText(TextView textView,String text,boolean isCut){
        SpannableString ss = null;
        try {
            int length = text.length();
            // Image tags are split on every comma, so "{img,abc,100,200 }" gives type, key, width
            // and height in fields 0 to 3.
            String[] array = text.substring(1, length - 2).split(",");
            // Names are not comma-escaped, so tags other than images keep all after the id as
            // the name.
            if(!array[0].equals(TYPE_CONTENT_IMG))
                array = text.substring(1, length - 2).split(",", 3);

            String type = array[0];
            if(type.equals(TYPE_CONTACT)){
                ss = new SpannableString(text);
                String nickName = SpanFactory.decode(array[2]);
                // A non-numeric id throws here, and the catch below turns the whole tag into empty
                // text.
                Long userId = Long.parseLong(array[1]);
                final Context context = textView.getContext();
                ImageSpan span = new ImageSpan(context, getContactBitmap(textView.getPaint(),nickName));
                // The image span covers the whole tag, so the encoded characters stay in the text
                // but only the blue name is drawn.
                ss.setSpan(span, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        StartActivityManager.startUserDetailActivity(context, userId);
                    }
                };
                ss.setSpan(clickableSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Without a link movement method, the TextView would not send touches to the
                // ClickableSpan.
                textView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance_2());
            }else if(type.equals(TYPE_CONTENT_IMG)){
                // Truncated previews show a text placeholder instead of loading the image.
                if(isCut){
                    ss = new SpannableString("[图片]");
                }else {
                    
                    int width = URLImageSpan.maxSize;
                    int heigth = URLImageSpan.maxSize;
                  
                    // When the tag carries no size, URLImageSpan.maxSize is used for both sides.
                    if(array.length >= 4){
                        width = Integer.parseInt(array[2]);
                        heigth = Integer.parseInt(array[3]);
                    }
                    ss = new SpannableString(text);
                    URLImageSpan URLSpan = new URLImageSpan(SaniiAPI.getUrlByImageKey(array[1]),textView,width,heigth);       
                    ss.setSpan(URLSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);                    
                }
            }else if (type.equals(TYPE_DIMENSION)) {
                ss = new SpannableString(text);
                String dimensionName = SpanFactory.decode(array[2]);
                Long dimensionId = Long.parseLong(array[1]);
                final Context context = textView.getContext();
                ImageSpan span = new ImageSpan(context, getContactBitmap(textView.getPaint(),dimensionName));
                ss.setSpan(span, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ClickableSpan clickableSpan = new ClickableSpan(){
                    @Override
                    public void onClick(View widget) {
                        StartActivityManager.startDimensionInfoActivity(context, dimensionId);
                    }
                };
                ss.setSpan(clickableSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance_2());
            }else{
                // A tag of unknown type is dropped from the output rather than shown.
                ss = new SpannableString("");
            }
        } catch (Exception e) {
            ss = new SpannableString("");
        }
       
        return ss;
    }
   
    /**
     * 通用的包含Url的Content 富文本生成
     * 
     * @param textView
     * @param text
     */
    public static void setSpanText(TextView textView,CharSequence text){
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        try {
            dealSpannableString(textView, text, ssb, false);
            setUrlSpan(textView, text, ssb);
            textView.setText(ssb);
        } finally{
            ssb.delete(0, ssb.length());
        }
    }

    /**
     * 通用的包含Url的Content 截断富文本生成
     * 
     * @param textView
     * @param text
     * @param postId
     */
    public static void setCutSpanText(TextView textView,CharSequence text,long postId){
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        try {
            dealSpannableString(textView, text, ssb, true);
            // Truncation runs before link detection, so links are found only in the kept text and
            // no link span reaches past the cut.
            cutContent(textView, ssb, postId);
            setUrlSpan(textView, text, ssb);
            textView.setText(ssb); 
        } finally{
            ssb.delete(0, ssb.length());
        }
    }
    
    
    private static void setUrlSpan(TextView textView,CharSequence text,SpannableStringBuilder ssb){
        // add url span
        TextView tempTextView = new TextView(textView.getContext());
        tempTextView.setAutoLinkMask(Linkify.WEB_URLS);
        tempTextView.setText(ssb);
        CharSequence temp = tempTextView.getText();
        if (temp instanceof Spannable) { 
            int end = ssb.length();
            Spannable sp = (Spannable) temp;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            for(URLSpan url:urls){
                MyURLSpan aa =new MyURLSpan(url.getURL());
                // Positions carry over unchanged because the temporary view holds the same
                // characters as ssb. Each link becomes a MyURLSpan, so it opens in the in-app web
                // view.
                ssb.setSpan(aa, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }      
        }
        textView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance_2());
    }
    
    
    
    private static void dealSpannableString(TextView textView,CharSequence text,SpannableStringBuilder ssb,boolean isCut){
        Pattern pattern = Pattern.compile("\\{[^\\{]+ \\}");
        Matcher matcher = pattern.matcher(text);
        int length = text.length();
        int offset = 0;
        while(matcher.find()){
            String matcherText = matcher.group();
            int start = matcher.start();
            ssb.append(decode(text.subSequence(offset, start).toString()));
            ssb.append(getSpannableStringByPatternText(textView, matcherText, isCut));
            offset = matcher.end();
        }
        if(offset < length)
            ssb.append(decode(text.subSequence(offset, length).toString()));    
    }
    
    public static void cutContent(TextView textView,SpannableStringBuilder ssb,final long postId){
        // A 200-character text is cut to 150 characters, and "...继续阅读" is appended, making 157
        // characters.
        if(ssb.length() > MAX_POST_TEXT_LENGTH){
            ssb.delete(MAX_POST_TEXT_LENGTH, ssb.length());
            ssb.append("...继续阅读");
            final Context context = textView.getContext();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    StartActivityManager.startPostInfoActivity(context, postId, null);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.rgb(0x9d, 0xa1, 0xa2));
                }
            };
            // Indexes 153 to 157 cover the four characters after the three dots, so only those
            // words are clickable, shown in grey, and open the post.
            ssb.setSpan(clickableSpan, MAX_POST_TEXT_LENGTH+3, MAX_POST_TEXT_LENGTH+7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance_2());
        }    
    }
    
    
    public static String getEncodeText(EditText editor){
        StringBuilder sb = new StringBuilder();
        try {
            Editable editable = editor.getText();
            int length = editable.length();
            // Image spans here are the contact tags placed by addContactSpan, whose text is
            // already in tag form.
            ImageSpan[] iss = editable.getSpans(0, length, ImageSpan.class);
            int offset = 0;
            if(iss != null){
                for(int i = 0;i < iss.length;i++){
                    ImageSpan is = iss[i];
                    int start = editable.getSpanStart(is);
                    // Plain text before each span is escaped. Each span must start no earlier than
                    // the previous span ended, or subSequence throws.
                    sb.append(encode(editable.subSequence(offset, start).toString()));
                    offset = editable.getSpanEnd(is);
                    // Tag text is copied unchanged, since encoding it again would escape its
                    // braces.
                    sb.append(editable.subSequence(start, offset));
                }
            }
            if(offset < length)
                sb.append(encode(editable.subSequence(offset, length).toString()));
            // trim also removes the padding space of a tag at either end of the text.
            return sb.toString().trim();
        } finally {
            sb.delete(0, sb.length());
            System.gc();
        }
    }
    
  
    
    
    public static void setUserNoticeSpanText(TextView textView ,String userName, String title, CharSequence text ) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        try {
            // user name
            ssb.append(userName);
            // notice
            ssb.append(title);
            // content after start
            dealSpannableString(textView, text, ssb, true);
            // The content is expanded with isCut set, so images appear as the placeholder text.
            // Bold covers only the user name, which comes first.
            StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
            ssb.setSpan(bss, 0, userName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            textView.setText(ssb);
        } finally {
            ssb.delete(0, ssb.length());
        }
    }
    
    
    public static void setCountSpan4Userinfo(String countNumStr, TextView textView) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        try {
            int length = countNumStr.length();
            ssb.append(countNumStr);
            // The last two characters are shown at 12dp, so "1234ab" renders "ab" smaller. A
            // string shorter than two characters gives a negative start, and setSpan throws.
            ssb.setSpan(new AbsoluteSizeSpan(12, true), length - 2,  length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(ssb);
        } finally {
            ssb.delete(0, ssb.length());
        }
    }
    

    /**
     * 自定义URLSpan 将链接地址内容用 webview打开
     */
    public static class MyURLSpan extends ClickableSpan {
        
        private String mURL;
        
        public MyURLSpan(String mURL) {
            this.mURL = mURL;
        }

        @Override
        public void onClick(View widget) {
            // The click assumes the span sits in a TextView whose context is an Activity; any
            // other context fails the cast.
            final TextView tv = (TextView)widget;
            Spanned s = (Spanned) tv.getText();
            final Context context = widget.getContext();
            s.getSpanStart(this);
            s.getSpanEnd(this);
            StartActivityManager.startWebViewActivity((Activity) context, mURL);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Uses the same blue and fake bold as the contact bitmaps, without the usual link
            // underline.
            ds.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
            ds.setColor(Color.argb(255, 0x00, 0x93, 0xdd));
            ds.setUnderlineText(false);
        }
        
    }
}
