/*
 * Checks VoiceToTextUtils' SRT handling: parseSRT reading cues from a file, and conversion both
 * ways between millisecond timestamps and the HH:MM:SS,mmm form. The files live in a JUnit
 * TemporaryFolder, which is removed after each test.
 */
package com.lanmelia.autozhtoword.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceToTextUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @SuppressWarnings("unchecked")
    private static List<VoiceToTextUtils.Subtitle> parse(String path, boolean isCheckEmpty) {
        Object[] result = new Object[1];
        VoiceToTextUtils.parseSRT(path, isCheckEmpty, o -> result[0] = o);
        return (List<VoiceToTextUtils.Subtitle>) result[0];
    }

    @Test
    public void parsesCuesWithBomCrlfAndMultiLineText() throws Exception {
        File srt = folder.newFile("a.srt");
        // The text starts with a BOM and uses CRLF line ends. The first cue's two text lines must
        // be joined with no separator into 你好，世界, and the second cue has no trailing blank line.
        // In milliseconds, 00:01:02,003 is 62003 and 01:00:00,000 is 3600000.
        String text = "\uFEFF1\r\n00:00:01,500 --> 00:00:03,020\r\n你好，\r\n世界\r\n\r\n"
                + "2\r\n00:01:02,003 --> 01:00:00,000\r\n第二句";
        Files.write(srt.toPath(), text.getBytes(StandardCharsets.UTF_8));

        List<VoiceToTextUtils.Subtitle> subtitles = parse(srt.getPath(), false);

        assertEquals(2, subtitles.size());
        assertEquals(1500, subtitles.get(0).getStartTime());
        assertEquals(3020, subtitles.get(0).getEndTime());
        assertEquals("你好，世界", subtitles.get(0).getText());
        assertEquals(62003, subtitles.get(1).getStartTime());
        assertEquals(3600000, subtitles.get(1).getEndTime());
        assertEquals("第二句", subtitles.get(1).getText());
    }

    @Test
    public void missingFileGivesEmptyListOrNullWhenChecked() {
        String path = new File(folder.getRoot(), "none.srt").getPath();
        // A missing file gives an empty list, unless isCheckEmpty is true, which makes it null.
        assertTrue(parse(path, false).isEmpty());
        assertNull(parse(path, true));
    }

    @Test
    public void timestampsRoundTrip() {
        // 3723004 ms is 3600000 (1 h) + 120000 (2 min) + 3000 (3 s) + 4 ms. Fields are padded to
        // two digits and milliseconds to three. Parsing also trims spaces and accepts a dot before
        // the milliseconds.
        assertEquals("01:02:03,004", VoiceToTextUtils.convertTimestampToSubtitleFormat(3723004));
        assertEquals("00:00:00,000", VoiceToTextUtils.convertTimestampToSubtitleFormat(0));
        assertEquals(3723004, VoiceToTextUtils.convertTimeToTimestamp("01:02:03,004"));
        assertEquals(3723004, VoiceToTextUtils.convertTimeToTimestamp(" 01:02:03.004 "));
        assertEquals(90123, VoiceToTextUtils.convertTimeToTimestamp(
                VoiceToTextUtils.convertTimestampToSubtitleFormat(90123)));
    }
}
