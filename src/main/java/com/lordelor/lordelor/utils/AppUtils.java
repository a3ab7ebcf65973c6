/*
 * Static helpers for date, duration and file-size formatting, recursive directory measures, and
 * article-body display. parseNewsDetailHtml splits article HTML into a list of paragraph and image
 * items. addParagraphToView and addImageToView then turn each item into its own WebView appended
 * to a LinearLayout, and image views open a zoom screen when touched. Both view builders read the
 * display settings (picture display, big font) from the context each time they run.
 */
package com.lordelor.lordelor.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.trinea.android.common.util.PreferencesUtils;

import com.lordelor.lordelor.AppConfig;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.module.HtmlTagItem;
import com.lordelor.lordelor.pics.PicViewZoomActivity;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class AppUtils {

    /**
     * 解析 2011-11-22 格式 的日期
     */
    public static String[] dateStringToArray(String setsString) {
        // find() searches anywhere in the string and keeps the first match; for example, "on
        // 2011-1-5" gives {"2011-1-5", "2011", "1", "5"}. Month and day are not range-checked, and
        // the method returns null when nothing matches.
        Pattern p = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");
        Matcher m = p.matcher(setsString);

        if (m.find()) {
            return new String[]{m.group(), m.group(1), m.group(2), m.group(3)};
        }

        return null;
    }

    public static long getFileSizes(File f) throws Exception {
        long s = 0;

        // For an existing file the byte count comes from the stream's available(). A missing file
        // is created empty and the method returns 0.
        if (f.exists()) {
            try (FileInputStream fis = new FileInputStream(f)) {
                s = fis.available();
            }
        } else {
            f.createNewFile();
        }

        return s;
    }

    public static String getStringFromSeconds(String setSec) {
        String s = "未知";
        try {
            // Splits whole seconds into minutes and seconds and pads the seconds to two digits;
            // for example, "125" gives "2:05" and "605" gives "10:05". A null or non-numeric input
            // leaves the "未知" default.
            int all = Integer.valueOf(setSec);
            int min = all / 60;
            int sec = all % 60;
            if (sec < 10) {
                s = min + ":0" + sec;
            } else {
                s = min + ":" + sec;
            }
        } catch (Exception e) {
        }

        return s;
    }

    //取得文件夹大小    
    public static long getFileSize(File f) throws Exception {
        long size = 0;
        // Recurses into subdirectories and adds up the length of each plain file.
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    //转换文件大小    
    public static String formatFileSize(long fileS)
    {
        // Uses 1024-based units with two decimals; for example, 1536 gives "1.50KB" and 3145728
        // gives "3.00MB". Anything under 1024 bytes is shown as "< 1KB".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS < 1024) {
            fileSizeString = "< 1KB";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    //递归求取目录文件个数    
    public static long getlist(File f) {
        long size = 0;
        File flist[] = f.listFiles();
        // Starts from the count of direct entries. Each subdirectory then adds its own recursive
        // count and is subtracted once, so directories themselves are not counted. For example,
        // a.txt plus a sub/ holding two files gives 2 + 2 - 1 = 3.
        size = flist.length;
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getlist(flist[i]);
                size--;
            }
        }
        return size;
    }

    public static ArrayList<HtmlTagItem> parseNewsDetailHtml(String setHtmlString) {
        HtmlTagItem paragraphHtmlContent, imageHtmlContent;
        paragraphHtmlContent = imageHtmlContent = null;

        ArrayList<HtmlTagItem> htmlTagItems = new ArrayList<HtmlTagItem>();
        // Walks only the direct children of body; each child either starts an item or joins the
        // previous one.
        Elements links = Jsoup.parse(setHtmlString).select("body > *");
        for (int i = 0; i < links.size(); i++) {

            // A child that contains an iframe is treated as video, and the vid parameter is taken
            // from the iframe's src query string.
            if (links.get(i).select("iframe").size() > 0) {
                // video
                imageHtmlContent = new HtmlTagItem();

                try {
                    // Splits src on ?, then &, then =. A src without a query string throws inside
                    // the try, so no vid is taken.
                    String[] paramStrings = links.get(i).select("iframe").attr("src").split("\\?")[1].split("&");
                    for (int j = 0; j < paramStrings.length; j++) {
                        String[] subParamString = paramStrings[j].split("=");
                        if (subParamString[0].equals("vid")) {
                            //视频ID
                            imageHtmlContent.htmlContent = subParamString[1];
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (links.get(i).select("img").size() > 0) {
                // picture
                imageHtmlContent = new HtmlTagItem();
                // Elements.attr gives the src of the first img that has one.
                imageHtmlContent.htmlContent = links.get(i).select("img").attr("src");
                // Images whose src contains the fixed host marker are dropped. The others have
                // every middlepic in the URL replaced by uploadpic before they are kept as image
                // items.
                if (!imageHtmlContent.htmlContent.contains("static.newsportal.example")) {
                    imageHtmlContent.htmlContent = imageHtmlContent.htmlContent.replaceAll("middlepic", "uploadpic");
                    imageHtmlContent.type = HtmlTagItem.TYPE_IMAGE;
                    htmlTagItems.add(imageHtmlContent);
                }
            } else {
                // Consecutive plain elements are merged. When the last item has type
                // TYPE_PAGAGRAPH, this element's outer HTML is appended to it; otherwise a new
                // item is started.
                if (htmlTagItems.size() > 0 && htmlTagItems.get(htmlTagItems.size() - 1).type == HtmlTagItem.TYPE_PAGAGRAPH) {
                    htmlTagItems.get(htmlTagItems.size() - 1).htmlContent = htmlTagItems.get(htmlTagItems.size() - 1).htmlContent.concat(links.get(i).toString());
                } else {
                    paragraphHtmlContent = new HtmlTagItem();
                    paragraphHtmlContent.htmlContent = links.get(i).toString();
                    htmlTagItems.add(paragraphHtmlContent);
                }
            }
        }
        return htmlTagItems;
    }

    public static void addImageToView(HtmlTagItem iHtmlTagItem, LinearLayout setWebView, boolean setMargin) {
        // 如果不显示图片，则不添加图片
        if (AppConfig.isShowPic(setWebView.getContext())) {

            String fontSize = "18px";
            String lineHeight = "24px";

            // The URL is escaped for the attribute, so quotes or angle brackets in it can't end
            // the src value early; the image fills the view's width.
            String strUrl = "<html> \n" +
                    "<head> \n" +
                    "<style type=\"text/css\"> \n" +
                    "body {margin:0px;width:100%;height:auto;text-align:justify; font-size: " + fontSize + "; line-height: " + lineHeight + "}\n" +
                    "</style> \n" +
                    "</head> \n" +
                    "<body>" +
                    "<img width=100% src=\"" + escapeHtmlAttribute(iHtmlTagItem.htmlContent) + "\">" +
                    "</body> \n " +
                    "</html>";
            WebView layout = new WebView(setWebView.getContext());
            layout.loadDataWithBaseURL("", strUrl, "text/html", "UTF-8", "");
            setWebView.addView(layout);
            layout.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            if (setMargin) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Converts 8dp to pixels with the display density (for example, 16px at density
                // 2.0) and uses it for all four margins.
                int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, setWebView.getContext().getResources().getDisplayMetrics());
                layoutParams.setMargins(dp, dp, dp, dp);
                layout.setLayoutParams(layoutParams);
            }

            // 为图片设置点击事件
            final String imgUrlString = iHtmlTagItem.htmlContent;
            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Only the finger-up event opens the zoom screen, and the view's context must
                    // be an Activity for the transition call. Returning false lets the WebView
                    // keep handling touches as usual.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Start PicViewZoomActivity
                        Intent intent = new Intent(setWebView.getContext(), PicViewZoomActivity.class);
                        intent.putExtra("picture_view_url", imgUrlString);
                        setWebView.getContext().startActivity(intent);
                        ((Activity) setWebView.getContext()).overridePendingTransition(R.anim.activity_fade_in, 0);
                    }

                    return false;
                }
            });
            // Consumes long presses, so the WebView takes no long-press action.
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }

    /**
     * Replaces the five HTML-special characters with entities; for example, a"b&c becomes
     * a&quot;b&amp;c. A null value gives an empty string.
     */
    private static String escapeHtmlAttribute(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void addParagraphToView(HtmlTagItem iHtmlTagItem, LinearLayout setWebView) {

        String fontSize = "18px";
        String lineHeight = "24px";

        // The big-font preference, false by default, raises the text from 18px/24px to 28px/32px.
        if (PreferencesUtils.getBoolean(setWebView.getContext(), "setting_big_font", false)) {
            fontSize = "28px";
            lineHeight = "32px";
        }

        // The paragraph's HTML goes into the body as-is, so its tags render as markup.
        String strUrl = "<html> \n" +
                "<head> \n" +
                "<style type=\"text/css\"> \n" +
                "body {text-align:justify; font-size: " + fontSize + "; line-height: " + lineHeight + "}\n" +
                "</style> \n" +
                "</head> \n" +
                "<body>" +
                iHtmlTagItem.htmlContent +
                "</body> \n " +
                "</html>";

        WebView webviewParagraph = new WebView(setWebView.getContext());
        webviewParagraph.loadDataWithBaseURL("", strUrl, "text/html", "UTF-8", "");
        setWebView.addView(webviewParagraph);
        // Long presses are consumed here, as they are for images.
        webviewParagraph.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

    }
}
