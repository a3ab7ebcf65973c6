/*
 * Checks AppUtils' pure helpers. dateStringToArray finds a y-M-d date anywhere in the text and
 * returns it with its three parts, or null when there is none. getStringFromSeconds writes whole
 * seconds as m:ss, and formatFileSize steps by 1024 with two decimals. parseNewsDetailHtml splits
 * article HTML into text and image items.
 */
package com.lordelor.lordelor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lordelor.lordelor.AppTestCase;
import com.lordelor.lordelor.module.HtmlTagItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The pure rules the list rows, article dates and cache size rest on. */
public class AppUtilsTest extends AppTestCase {

    @Test
    public void datesLengthsAndSizes() {
        assertArrayEquals(new String[] {"2015-03-07", "2015", "03", "07"},
                AppUtils.dateStringToArray("2015-03-07 10:20:00"));
        assertArrayEquals(new String[] {"2015-3-7", "2015", "3", "7"},
                AppUtils.dateStringToArray("发布于 2015-3-7"));
        assertNull(AppUtils.dateStringToArray("3分钟前"));

        // 125 = 2 × 60 + 5 gives "2:05"; 600 stays "10:00", with no hour part.
        assertEquals("2:05", AppUtils.getStringFromSeconds("125"));
        assertEquals("10:00", AppUtils.getStringFromSeconds("600"));
        assertEquals("0:59", AppUtils.getStringFromSeconds("59"));
        // Empty or non-numeric input, even "1:30", gives 未知.
        assertEquals("未知", AppUtils.getStringFromSeconds(""));
        assertEquals("未知", AppUtils.getStringFromSeconds("1:30"));

        assertEquals("< 1KB", AppUtils.formatFileSize(1023));
        // 1536 / 1024 = 1.5 and 1610612736 / 1024³ = 1.5; anything under 1024 bytes reads "< 1KB".
        assertEquals("1.50KB", AppUtils.formatFileSize(1536));
        assertEquals("1.00MB", AppUtils.formatFileSize(1048576));
        assertEquals("1.50GB", AppUtils.formatFileSize(1610612736L));
    }

    @Test
    public void articleHtmlSplitsIntoParagraphsAndImages() {
        // Neighbouring paragraphs merge; an image starts a new item with the big picture's URL.
        assertEquals(List.of("0:<p>a</p><p>b</p>", "1:http://p.example/uploadpic/1.jpg", "0:<p>c</p>"),
                items("<p>a</p><p>b</p><p><img src=\"http://p.example/middlepic/1.jpg\"></p><p>c</p>"));
        // Site decorations and video frames leave no item, so the text around them stays one paragraph.
        assertEquals(List.of("0:<p>a</p><p>b</p><p>c</p>"),
                items("<p>a</p><p><img src=\"http://static.newsportal.example/line.gif\"></p><p>b</p>"
                        + "<p><iframe src=\"http://tv.example/play.php?play=mobile&amp;vid=42\"></iframe></p><p>c</p>"));
        assertEquals(List.of(), items(""));
    }

    /**
     * Writes each item as type:content, where type 0 is a text run and type 1 an image URL.
     */
    private static List<String> items(String html) {
        List<String> out = new ArrayList<>();
        for (HtmlTagItem item : AppUtils.parseNewsDetailHtml(html)) {
            out.add(item.type + ":" + item.htmlContent);
        }
        return out;
    }
}
