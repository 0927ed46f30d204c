package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Backend stand-in: one request's parameters (query, form and multipart text parts merged) and file parts. */
class Req {
    private final Server server;
    private final Map<String, String> params = new HashMap<String, String>();
    private final Map<String, String> fileNames = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private String msg = "成功";

    Req(Server server, String rawQuery, String contentType, byte[] body) {
        this.server = server;
        parseUrlEncoded(rawQuery);
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (ct.startsWith("multipart/form-data")) {
            parseMultipart(contentType, body);
        } else if (body.length > 0 && (ct.startsWith("application/x-www-form-urlencoded") || ct.length() == 0)) {
            parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1));
        }
    }

    /** 参数值；没有时为 "" */
    String get(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** 成功时 header.msg 的内容 (有的接口用它带回积分、金额或提示) */
    void msg(String m) {
        msg = m;
    }

    String msg() {
        return msg;
    }

    /** 保存上传的文件，返回它的绝对 URL；没有这个文件时返回 "" */
    String saveFile(String part) {
        byte[] b = files.get(part);
        if (b == null) {
            return "";
        }
        String fn = fileNames.get(part);
        String ext = "";
        int dot = fn == null ? -1 : fn.lastIndexOf('.');
        if (dot >= 0 && fn.length() - dot <= 6) {
            ext = fn.substring(dot).replaceAll("[^.A-Za-z0-9]", "");
        }
        String name = Server.nextId() + ext;
        try {
            Files.write(new File(server.uploadDir(), name).toPath(), b);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return url("upload/" + name);
    }

    /** 服务器文件区中某个相对路径的绝对 URL，如 url("img/shop1.png") */
    String url(String rel) {
        return server.base() + rel;
    }

    private void parseUrlEncoded(String s) {
        if (s == null || s.length() == 0) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    /** 宽松的解码：%XX 和 + 解码，其余字符原样（接受未编码的值） */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] raw = s.getBytes(StandardCharsets.UTF_8);
        if (s.chars().allMatch(c -> c < 256)) {
            raw = s.getBytes(StandardCharsets.ISO_8859_1);
        }
        for (int i = 0; i < raw.length; i++) {
            byte c = raw[i];
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < raw.length && hex(raw[i + 1]) >= 0 && hex(raw[i + 2]) >= 0) {
                out.write(hex(raw[i + 1]) * 16 + hex(raw[i + 2]));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        if (b >= '0' && b <= '9') return b - '0';
        if (b >= 'a' && b <= 'f') return b - 'a' + 10;
        if (b >= 'A' && b <= 'F') return b - 'A' + 10;
        return -1;
    }

    private void parseMultipart(String contentType, byte[] body) {
        int bi = contentType.toLowerCase().indexOf("boundary=");
        if (bi < 0) {
            return;
        }
        String boundary = contentType.substring(bi + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) {
                // loopj 1.4.4 的 Content-Length 每个文件少算 2 字节，结尾的分隔行会被截掉一段
                next = cutEnd(body, ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1), start);
            }
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd >= 0 && headEnd < end) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = new byte[Math.max(0, end - headEnd - 4)];
                System.arraycopy(body, headEnd + 4, content, 0, content.length);
                String name = attr(head, "name");
                String filename = attr(head, "filename");
                if (name != null) {
                    if (filename != null) {
                        files.put(name, content);
                        fileNames.put(name, filename);
                    } else {
                        params.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    /** body 以 tail 的一段开头收尾时，返回其中 "--" 的位置 (像找到的分隔行)；否则 -1 */
    private static int cutEnd(byte[] body, byte[] tail, int from) {
        for (int i = Math.max(from, body.length - tail.length); i + 2 < body.length; i++) {
            if (Arrays.equals(body, i, body.length, tail, 0, body.length - i)) {
                return i + 2;
            }
        }
        return -1;
    }

    private static String attr(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(key + "=")) {
                    String v = p.substring(key.length() + 1);
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
