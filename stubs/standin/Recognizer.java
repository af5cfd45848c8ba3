// The stand-in server's recognition behind /api/scan (tesseract for text, ZXing for QR, objects from the pixels).
package standin;

import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Answers a scan request for an image in the server's own object store. Object types get the
 * image's dominant palette colour, plus up to six other stored images with the same colour, found
 * by walking the key list from its end. measure_count counts blobs, qrcode decodes with ZXing, and
 * every other type runs tesseract, giving name/value rows for card types or joined text otherwise.
 * An unreadable image, an undecodable code or empty text replies 404.
 */
public final class Recognizer {
    private static final Set<String> CARDS = Set.of("idcard_front", "idcard_back", "bankcard", "driving_license",
            "vehicle_license_front", "vehicle_license_back", "vat_invoice", "receipt");
    private static final Set<String> OBJECTS = Set.of("animal", "plant", "car", "vine", "dish", "landmark",
            "advanced_general", "id_photo");
    private static final String[] NAMES = {"红色", "橙色", "黄色", "绿色", "青色", "蓝色", "紫色", "粉色", "棕色", "黑色", "白色", "灰色"};
    private static final int[] RGB = {0xDC2828, 0xF08C1E, 0xF0DC28, 0x32AA3C, 0x28BEBE, 0x2850D2, 0x8C3CB4, 0xF096BE,
            0x825028, 0x141414, 0xF0F0F0, 0x808080};

    /** Replies ResultCardBean's shape: showType 0 cardList, 1 fontText, 2 wiki + sims. */
    static void scan(StandInServer s, HttpExchange ex, String imgUrl, String type) throws Exception {
        byte[] bytes = imgUrl.startsWith(s.network()) ? s.object(imgUrl.substring(s.network().length())) : null;
        BufferedImage img = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        if (img == null) { s.reply(ex, 404, "图片不存在或无法读取", null); return; }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("innerUrl", imgUrl);
        if (OBJECTS.contains(type)) {
            int colour = mainColour(img);
            Map<String, Object> wiki = StandInServer.map("name", NAMES[colour], "baikeDescription",
                    "图片 " + img.getWidth() + "×" + img.getHeight() + "，主色" + NAMES[colour] + "。",
                    "baikeUrl", s.baseUrl() + "/wiki?q=" + URLEncoder.encode(NAMES[colour], "UTF-8"));
            List<Object> sims = new ArrayList<>();
            List<String> keys = s.objectKeys();
            for (int i = keys.size() - 1; i >= 0 && sims.size() < 6; i--) {
                String url = s.network() + keys.get(i);
                BufferedImage other = ImageIO.read(new ByteArrayInputStream(s.object(keys.get(i))));
                if (url.equals(imgUrl) || other == null || mainColour(other) != colour) continue;
                sims.add(StandInServer.map("skuId", i + 1, "skuName", "相似图片 " + keys.get(i).substring(keys.get(i).lastIndexOf('/') + 1),
                        "imageUrl", url, "wareLabel", NAMES[colour], "skuPrice", "0"));
            }
            r.put("showType", 2);
            r.put("wiki", wiki);
            r.put("sims", sims);
        } else if ("measure_count".equals(type)) {
            r.put("showType", 1);
            r.put("fontText", "共计数到 " + count(img) + " 个目标");
        } else if ("qrcode".equals(type)) {
            int w = img.getWidth(), h = img.getHeight();
            try {
                r.put("fontText", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(
                        w, h, img.getRGB(0, 0, w, h, null, 0, w)))), Collections.singletonMap(DecodeHintType.TRY_HARDER, true)).getText());
            } catch (ReaderException e) {
                s.reply(ex, 404, "未识别到二维码", null);
                return;
            }
            r.put("showType", 1);
        } else {
            List<String> lines = tesseract(bytes);
            if (lines.isEmpty()) { s.reply(ex, 404, "未识别到文字", null); return; }
            if (CARDS.contains(type)) {
                List<Map<String, String>> rows = new ArrayList<>();
                for (String line : lines) {
                    String[] field = field(line, rows.size() + 1);
                    rows.add(Collections.singletonMap(field[0], field[1]));
                }
                r.put("showType", 0);
                r.put("cardList", rows);
            } else {
                r.put("showType", 1);
                r.put("fontText", String.join("\n", lines));
            }
        }
        s.reply(ex, 200, "ok", r);
    }

    /** A document's field from a "name: value" line as {name, value}; a line without a name is named by its number. */
    public static String[] field(String line, int number) {
        String[] kv = line.split("\\s*[:：]\\s*", 2);
        return kv.length == 2 ? kv : new String[] {"第" + number + "行", line};
    }

    /** Non-empty lines of tesseract's text (Chinese and English), without the spaces it puts between Han characters. */
    static List<String> tesseract(byte[] bytes) throws Exception {
        File f = File.createTempFile("scan", ".img");
        try {
            Files.write(f.toPath(), bytes);
            Process p = new ProcessBuilder("tesseract", f.getPath(), "stdout", "-l", "chi_sim+eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            p.waitFor(60, TimeUnit.SECONDS);
            List<String> lines = new ArrayList<>();
            for (String line : out.split("\n")) {
                line = line.replaceAll("(?<=\\p{IsHan})\\s+(?=\\p{IsHan})", "").trim();
                if (!line.isEmpty()) lines.add(line);
            }
            return lines;
        } finally {
            f.delete();
        }
    }

    /** The palette colour most pixels are nearest to. */
    static int mainColour(BufferedImage img) {
        int[] counts = new int[NAMES.length];
        // The sampling stride keeps about 40,000 pixels: a 2000×1000 image gives sqrt(50) ≈ 7, so
        // every 7th pixel each way, about 286×143 samples; images of 40,000 pixels or fewer use
        // every pixel.
        int step = Math.max(1, (int) Math.sqrt(img.getWidth() * (double) img.getHeight() / 40000)), best = 0;
        for (int y = 0; y < img.getHeight(); y += step)
            for (int x = 0; x < img.getWidth(); x += step) {
                int p = img.getRGB(x, y), near = 0;
                for (int i = 1; i < RGB.length; i++) if (dist(p, RGB[i]) < dist(p, RGB[near])) near = i;
                if (++counts[near] > counts[best]) best = near;
            }
        return best;
    }

    private static int dist(int a, int b) {
        int r = (a >> 16 & 255) - (b >> 16 & 255), g = (a >> 8 & 255) - (b >> 8 & 255), l = (a & 255) - (b & 255);
        return r * r + g * g + l * l;
    }

    /** Blobs on the minority side of the mean brightness (4-connected, specks ignored), on a copy at most 200 px wide. */
    static int count(BufferedImage img) {
        int step = Math.max(1, Math.max(img.getWidth(), img.getHeight()) / 200), w = img.getWidth() / step;
        int n = w * (img.getHeight() / step), blobs = 0, below = 0;
        int[] lum = new int[n], stack = new int[n];
        long sum = 0;
        for (int i = 0; i < n; i++) {
            int p = img.getRGB(i % w * step, i / w * step);
            sum += lum[i] = (p >> 16 & 255) + (p >> 8 & 255) + (p & 255);
        }
        for (int l : lum) if (l * (long) n < sum) below++;
        boolean[] fg = new boolean[n];
        for (int i = 0; i < n; i++) fg[i] = (lum[i] * (long) n < sum) == (below * 2 <= n);
        for (int i = 0; i < n; i++) {
            if (!fg[i]) continue;
            int sp = 0, size = 0;
            fg[i] = false;
            stack[sp++] = i;
            while (sp > 0) {
                int j = stack[--sp];
                size++;
                for (int k : new int[]{j % w > 0 ? j - 1 : -1, j % w < w - 1 ? j + 1 : -1, j - w, j + w})
                    if (k >= 0 && k < n && fg[k]) { fg[k] = false; stack[sp++] = k; }
            }
            if (size >= Math.max(4, n / 1000)) blobs++;
        }
        return blobs;
    }
}
