/*
 * Wraps a Java Charset together with a Windows-style code page number. Lookups by number, by name
 * or by Charset all end in either a shared cached instance or a new one, and lookups by name or
 * Charset derive the code page from the charset's JVM name. Encoding runs a reporting
 * CharsetEncoder loop that grows its output buffer as needed and splices in replacement bytes for
 * each bad run. Decoding is left to Charset.decode. Because the common instances are shared
 * through static fields, an EntityEncoder should be added only to a copy.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Arrays;
import java.util.Objects;

/**
 * A text encoding: a code page and the Java charset that encodes and decodes it. A character the
 * charset cannot encode is replaced by the text of the added {@link EntityEncoder}, or by "?" when
 * none is added. Bytes that cannot be decoded become U+FFFD.
 * <p>
 * Code pages are looked up first among the well-known Unicode encodings, then through the
 * providers of {@link CharsetRegistry}, then among the charsets the JVM knows.
 */
public class Encodings implements Cloneable
{
    /**
     * Registering when the class loads means CharsetRegistry.forId and idOf can already see both
     * providers on the first lookup through this class.
     */
    static
    {
        CharsetRegistry.register(new FixedCharsetProvider());
        CharsetRegistry.register(new AvailableCharsetProvider());
    }

    /**
     * Uses the first of the descriptor's names that the JVM supports, in the order of
     * {@link CharsetDescriptor#isSupported()}. With none supported, encoding and decoding throw
     * UnsupportedCharsetException.
     */
    protected Encodings(CharsetDescriptor descriptor)
    {
        // resolveCharset may give null, and the instance is still built. getCodePage, getWebName
        // and getCharsetName keep working; only paths through requireCharset fail.
        this(descriptor, resolveCharset(descriptor));
    }

    protected Encodings(CharsetDescriptor descriptor, Charset charset)
    {
        this.descriptor = descriptor;
        this.charset = charset;
    }

    /**
     * The descriptor takes the charset's JVM name as its name, so a code page found through
     * jvmCharsetOf is named as the JVM names it.
     */
    Encodings(int codePage, Charset charset)
    {
        this(new CharsetDescriptor(codePage, charset.name()), charset);
    }

    // ---- well-known encodings ----

    /**
     * The encoding of the JVM's default charset.
     */
    public static Encodings getDefault()
    {
        // fromCharset returns the shared Unicode or ASCII instance when the default charset equals
        // its charset, so a UTF-8 default yields the same object getUtf8 builds.
        if (defaultEncoding == null)
            defaultEncoding = fromCharset(Charset.defaultCharset());
        return defaultEncoding;
    }

    /**
     * UTF-16, little-endian, code page 1200.
     */
    public static Encodings getUnicode()
    {
        // Built on first use and kept in a static field, so every caller shares this instance,
        // including any encoder later added to it.
        if (unicode == null)
            unicode = new Encodings(CP_UTF16LE, StandardCharsets.UTF_16LE);
        return unicode;
    }

    /**
     * UTF-16, big-endian, code page 1201.
     */
    public static Encodings getUtf16Be()
    {
        if (bigEndianUnicode == null)
            bigEndianUnicode = new Encodings(CP_UTF16BE, StandardCharsets.UTF_16BE);
        return bigEndianUnicode;
    }

    /**
     * UTF-8, code page 65001, written without a byte order mark.
     */
    public static Encodings getUtf8()
    {
        if (utf8 == null)
            utf8 = new Encodings(CP_UTF8, StandardCharsets.UTF_8);
        return utf8;
    }

    /**
     * UTF-32, little-endian, code page 12000.
     */
    public static Encodings getUtf32()
    {
        // Looked up by name because StandardCharsets has no UTF-32 constant.
        if (utf32 == null)
            utf32 = new Encodings(CP_UTF32LE, Charset.forName("UTF-32LE"));
        return utf32;
    }

    /**
     * US-ASCII, code page 20127.
     */
    public static Encodings getAscii()
    {
        if (ascii == null)
            ascii = new Encodings(CP_ASCII, StandardCharsets.US_ASCII);
        return ascii;
    }

    // ---- lookups ----

    /**
     * The encoding of the Windows ANSI code page of a language: 874 Thai, 932 Japanese, 936
     * Chinese (PRC, Singapore), 949 Korean, 950 Chinese (Taiwan, Hong Kong, Macao), 1250 Central
     * European, 1251 Cyrillic, 1253 Greek, 1254 Turkish, 1255 Hebrew, 1256 Arabic, 1257 Baltic,
     * 1258 Vietnamese and 1252 (Western) for any other language or a null locale.
     */
    public static Encodings forLocale(java.util.Locale locale)
    {
        // The number goes through getEncoding(int), so a code page that no provider or JVM charset
        // has throws UnsupportedCharsetException. Locale.JAPAN, for example, gives 932.
        return getEncoding(ansiCodePageOf(locale));
    }

    private static int ansiCodePageOf(java.util.Locale locale)
    {
        if (locale == null)
            return 1252;

        // Country and script matter only for Chinese and Serbian; fr-FR and fr-CA both give 1252.
        String country = locale.getCountry();
        switch (locale.getLanguage())
        {
            case "th":
                return 874;
            case "ja":
                return 932;
            case "zh":
                // zh-TW, zh-HK and zh-MO give 950, while zh-CN, zh-SG or a bare zh give 936,
                // whatever the script.
                return "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? 950 : 936;
            case "ko":
                return 949;
            case "pl": case "cs": case "sk": case "hu": case "sl": case "hr": case "ro": case "sq": case "bs":
                return 1250;
            case "ru": case "uk": case "be": case "bg": case "mk": case "kk": case "ky": case "tt": case "mn":
                return 1251;
            case "sr":
                // sr-Latn-RS gives 1250, while sr-RS or sr-Cyrl-RS gives 1251.
                return "Latn".equals(locale.getScript()) ? 1250 : 1251;
            case "el":
                return 1253;
            case "tr": case "az": case "uz":
                return 1254;
            // Both codes are listed so Hebrew maps to 1255 whichever of the two Locale.getLanguage
            // reports.
            case "he": case "iw": case "yi":
                return 1255;
            case "ar": case "fa": case "ur":
                return 1256;
            case "lt": case "lv": case "et":
                return 1257;
            case "vi":
                return 1258;
            default:
                return 1252;
        }
    }

    /**
     * The encoding of a code page.
     *
     * @throws UnsupportedCharsetException when no provider and no JVM charset knows the code page
     */
    public static Encodings getEncoding(int codePage)
    {
        // These code pages are answered before the registry is asked, so no provider can replace
        // them. UTF-32 big-endian has no cached instance, so a new one is built on every call.
        switch (codePage)
        {
            case CP_UTF16LE:
                return getUnicode();
            case CP_UTF16BE:
                return getUtf16Be();
            case CP_UTF8:
                return getUtf8();
            case CP_UTF32LE:
                return getUtf32();
            case CP_ASCII:
                return getAscii();
            case CP_UTF32BE:
                return new Encodings(CP_UTF32BE, Charset.forName("UTF-32BE"));
            default:
                break;
        }

        // Null means no provider knows the number, and the JVM is tried next.
        Encodings entry = CharsetRegistry.forId(codePage);
        if (entry != null)
            return entry;

        // A number no provider knows, such as 1252, is tried as windows-1252 first. 28592 falls
        // past the Windows and IBM name forms to ISO-8859-2.
        Charset charset = jvmCharsetOf(codePage);
        if (charset != null)
            return new Encodings(codePage, charset);

        throw new UnsupportedCharsetException(Integer.toString(codePage));
    }

    /**
     * The encoding of a charset name, such as "utf-8" or "windows-1252". Names are matched
     * without regard to case.
     *
     * @throws UnsupportedCharsetException when the name is not known
     */
    public static Encodings getEncoding(String name)
    {
        // An id below zero means the providers do not know the name. A known id whose forId is
        // null also falls through to the JVM.
        int id = CharsetRegistry.idOf(name);
        if (id >= 0)
        {
            Encodings entry = CharsetRegistry.forId(id);
            if (entry != null)
                return entry;
        }

        Charset charset;
        try
        {
            // Charset.forName already throws UnsupportedCharsetException for a legal but unknown
            // name. Only the illegal-name case is converted, so callers see one exception type.
            charset = Charset.forName(name);
        }
        catch (IllegalCharsetNameException e)
        {
            throw new UnsupportedCharsetException(name);
        }
        // The code page is worked back out of the JVM name, so "utf-8" ends at the shared UTF-8
        // instance.
        return fromCharset(charset);
    }

    /**
     * The encoding of a Java charset; null gives null.
     */
    public static Encodings fromCharset(Charset charset)
    {
        if (charset == null)
            return null;

        // Gives 0 for a charset it cannot number; such an encoding still encodes and decodes but
        // reports code page 0.
        int codePage = codePageOf(charset);
        switch (codePage)
        {
            case CP_UTF16LE:
            case CP_UTF16BE:
            case CP_UTF8:
            case CP_UTF32LE:
            case CP_ASCII:
                // The shared instance only where its charset is the same: UTF-16 with a byte
                // order mark keeps its own.
                Encodings known = getEncoding(codePage);
                // Charset.equals compares canonical names. The UTF-16 charset is numbered 1200 but
                // differs from UTF-16LE, so it gets a new instance.
                if (charset.equals(known.charset))
                    return known;
                break;
            default:
                break;
        }
        return new Encodings(codePage, charset);
    }

    /**
     * The Java charset of an encoding; null gives null.
     */
    public static Charset toCharset(Encodings encoding)
    {
        return encoding == null ? null : encoding.resolve();
    }

    /**
     * Re-encodes bytes from one encoding into another.
     */
    public static byte[] convert(Encodings source, Encodings target, byte[] bytes)
    {
        // The source is decoded whole first, so undecodable bytes become U+FFFD. Where the target
        // cannot encode that character, it becomes the target's replacement, such as "?" in
        // US-ASCII.
        return target.getBytes(source.getString(bytes));
    }

    // ---- properties ----

    public final int getCodePage()
    {
        return descriptor.codePage;
    }

    /**
     * The name of the encoding, such as "utf-8" or "windows-1252".
     */
    public String getWebName()
    {
        return descriptor.webName;
    }

    /**
     * The name the JVM gives the charset, or the encoding's own name when the JVM has none.
     */
    public String getCharsetName()
    {
        // charset is null only when resolveCharset found none of the descriptor's names.
        return charset != null ? charset.name() : descriptor.name;
    }

    /**
     * The byte order mark a stream in this encoding starts with: EF BB BF for UTF-8, FF FE for
     * UTF-16 little-endian, FE FF for big-endian, FF FE 00 00 for UTF-32 little-endian, 00 00 FE FF
     * for big-endian. Other encodings have none.
     */
    public byte[] getPreamble()
    {
        // Chosen by code page, not by charset. A new array is returned each call, so callers may
        // change it.
        switch (getCodePage())
        {
            case CP_UTF8:
                return new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
            case CP_UTF16LE:
                return new byte[] { (byte) 0xFF, (byte) 0xFE };
            case CP_UTF16BE:
                return new byte[] { (byte) 0xFE, (byte) 0xFF };
            case CP_UTF32LE:
                return new byte[] { (byte) 0xFF, (byte) 0xFE, 0, 0 };
            case CP_UTF32BE:
                return new byte[] { 0, 0, (byte) 0xFE, (byte) 0xFF };
            default:
                return new byte[0];
        }
    }

    /**
     * The Java charset that encodes and decodes.
     *
     * @throws UnsupportedCharsetException when the JVM has no charset for this encoding
     */
    public Charset resolve()
    {
        return requireCharset();
    }

    /**
     * Whether every character takes one byte.
     */
    public boolean isSingleByte()
    {
        // maxBytesPerChar is the encoder's worst case, so windows-1252 (1.0) counts as single-byte
        // and UTF-8 (3.0) does not.
        return requireCharset().newEncoder().maxBytesPerChar() == 1.0f;
    }

    // ---- encoding ----

    public byte[] getBytes(String s)
    {
        return encode(CharBuffer.wrap(s));
    }

    public byte[] getBytes(char[] chars, int index, int count)
    {
        return encode(CharBuffer.wrap(chars, index, count));
    }

    /**
     * Encodes charCount characters of s from charIndex into bytes from byteIndex, and gives the
     * number of bytes written.
     */
    public int getBytes(String s, int charIndex, int charCount, byte[] bytes, int byteIndex)
    {
        // The last argument of CharBuffer.wrap is an end index, hence charIndex + charCount. bytes
        // must have room for the whole result from byteIndex, or arraycopy throws
        // IndexOutOfBoundsException.
        byte[] encoded = encode(CharBuffer.wrap(s, charIndex, charIndex + charCount));
        System.arraycopy(encoded, 0, bytes, byteIndex, encoded.length);
        return encoded.length;
    }

    public int getByteCount(char c)
    {
        // This runs a full encode, so a char the charset cannot map, a lone surrogate included,
        // counts as the bytes of its replacement: one byte for "?" in a single-byte charset.
        return getBytes(String.valueOf(c)).length;
    }

    public int getByteCount(String s)
    {
        return getBytes(s).length;
    }

    private byte[] encode(CharBuffer in)
    {
        // REPORT rather than REPLACE makes each bad run stop the encoder, so the loop below can
        // put this instance's own replacement text in its place.
        CharsetEncoder encoder = requireCharset().newEncoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT);
        // A first guess plus slack: 10 chars of UTF-8 (average 1.1) give 11 + 16 = 27 bytes.
        ByteBuffer out = ByteBuffer.allocate((int) (in.remaining() * encoder.averageBytesPerChar()) + 16);

        while (true)
        {
            // endOfInput is true on every call because the whole input is already in the buffer.
            CoderResult result = encoder.encode(in, out, true);
            if (result.isUnderflow())
            {
                // Flush is reached only once all input has been consumed. If it overflows, the
                // loop grows the buffer and comes back, and encode underflows at once with nothing
                // left.
                result = encoder.flush(out);
                if (result.isOverflow())
                {
                    out = grow(out, 16);
                    continue;
                }
                break;
            }
            if (result.isOverflow())
            {
                // Grows by the worst case for the input still left, so one grow normally suffices:
                // 100 UTF-8 chars left ask for at least 300 + 16 more bytes.
                out = grow(out, (int) (in.remaining() * encoder.maxBytesPerChar()) + 16);
                continue;
            }

            // An unmappable or malformed run: its replacement is encoded in its place.
            char[] bad = new char[result.length()];
            // result.length() is the size of the bad run. Reading it moves the input past the run,
            // so the next encode call resumes right after it.
            in.get(bad);
            // The replacement is encoded in this same charset; any of its characters that still
            // cannot be mapped become the encoder's default replacement bytes.
            ByteBuffer replacement = encodeReplacement(replacementFor(bad));
            if (out.remaining() < replacement.remaining())
                out = grow(out, replacement.remaining());
            out.put(replacement);
        }

        // Only the written part of the backing array is returned.
        return Arrays.copyOf(out.array(), out.position());
    }

    private ByteBuffer encodeReplacement(String replacement)
    {
        try
        {
            // REPLACE on both errors means the replacement text always yields bytes.
            return requireCharset().newEncoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE)
                .encode(CharBuffer.wrap(replacement));
        }
        catch (CharacterCodingException e)
        {
            // REPLACE never reports an error.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text put in place of characters the charset cannot encode: the cursor text of the
     * added encoder, or "?" for each character it gives no text for.
     */
    private String replacementFor(char[] chars)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chars.length; i++)
        {
            char c = chars[i];
            // A high surrogate followed by a low one is offered as one pair and uses up two chars;
            // a lone surrogate is offered alone.
            boolean pair = Character.isHighSurrogate(c) && i + 1 < chars.length
                && Character.isLowSurrogate(chars[i + 1]);
            // A fresh cursor for each character or pair, so no state carries from one replacement
            // to the next.
            EntityCursor cursor = entityEncoder != null ? entityEncoder.createCursor() : null;
            boolean replaced = cursor != null && (pair ? cursor.isEncodablePair(c, chars[i + 1]) : cursor.isEncodable(c));
            if (replaced)
            {
                // The loop runs on remaining(), not on the '\0' that nextChar gives at the end, so
                // a replacement may itself contain '\0'.
                while (cursor.remaining() > 0)
                    sb.append(cursor.nextChar());
            }
            else
            {
                // There is one "?" per character or pair: an unencodable pair becomes a single
                // "?", while two bad BMP chars become "??".
                sb.append(DEFAULT_REPLACEMENT);
            }
            if (pair)
                i++;
        }
        return sb.toString();
    }

    private static ByteBuffer grow(ByteBuffer buffer, int extra)
    {
        // Doubling keeps repeated growth cheap, and position + extra covers bigger jumps. A full
        // 20-byte buffer grows to 70 with extra 50, or to 40 with extra 5.
        ByteBuffer bigger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + extra));
        // flip makes the written bytes readable for the copy into the larger buffer.
        buffer.flip();
        bigger.put(buffer);
        return bigger;
    }

    // ---- decoding ----

    public String getString(byte[] bytes)
    {
        return getString(bytes, 0, bytes.length);
    }

    public String getString(byte[] bytes, int index, int count)
    {
        // Charset.decode replaces bad bytes rather than failing, so bad input never throws here;
        // ByteBuffer.wrap checks index and count against the array.
        return requireCharset().decode(ByteBuffer.wrap(bytes, index, count)).toString();
    }

    /**
     * Decodes byteCount bytes from byteIndex into chars from charIndex, and gives the number of
     * chars written.
     */
    public int getChars(byte[] bytes, int byteIndex, int byteCount, char[] chars, int charIndex)
    {
        String decoded = getString(bytes, byteIndex, byteCount);
        // chars must hold the whole decoded length from charIndex, and that length can differ from
        // byteCount: two UTF-16 bytes give one char.
        decoded.getChars(0, decoded.length(), chars, charIndex);
        return decoded.length();
    }

    public String decode(byte[] bytes)
    {
        return getString(bytes);
    }

    // ---- fallback ----

    /**
     * A copy that can take its own encoder without changing this one.
     */
    public Encodings copy()
    {
        try
        {
            // A shallow copy: it shares descriptor and charset and starts with the same
            // entityEncoder reference. Only addEncoder changes that field, so a copy is enough to
            // keep an encoder to itself.
            return (Encodings) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Encodings implements Cloneable.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the encoder that gives the replacement for characters the charset cannot encode.
     */
    public void addEncoder(EntityEncoder encoder)
    {
        // Replaces any earlier encoder, and null goes back to "?". On a cached instance such as
        // getUtf8's, this changes encoding for every caller.
        this.entityEncoder = encoder;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof Encodings))
            return false;
        Encodings other = (Encodings) obj;
        // The encoder takes part in equality, so a copy given its own encoder no longer equals the
        // shared instance.
        return getCodePage() == other.getCodePage() && Objects.equals(charset, other.charset)
            && Objects.equals(entityEncoder, other.entityEncoder);
    }

    @Override
    public int hashCode()
    {
        // The encoder is left out here, which stays consistent with equals because equal objects
        // still hash alike.
        return getCodePage() * 31 + (charset != null ? charset.hashCode() : 0);
    }

    @Override
    public String toString()
    {
        return getWebName();
    }

    private Charset requireCharset()
    {
        // Every encode, decode and resolve path goes through here, which is where an unresolved
        // charset finally fails.
        if (charset == null)
            throw new UnsupportedCharsetException(descriptor.name);
        return charset;
    }

    static Charset resolveCharset(CharsetDescriptor descriptor)
    {
        // This order decides which JVM charset wins when several names are supported; null names
        // are skipped by jvmCharsetNamed.
        String[] names = { descriptor.fallbackName, descriptor.name, descriptor.webName, descriptor.mimeName,
            descriptor.altName };
        for (String name : names)
        {
            Charset charset = jvmCharsetNamed(name);
            if (charset != null)
                return charset;
        }
        return null;
    }

    private static Charset jvmCharsetNamed(String name)
    {
        if (name == null)
            return null;
        try
        {
            // isSupported throws for an illegal name rather than returning false, hence the catch.
            return Charset.isSupported(name) ? Charset.forName(name) : null;
        }
        catch (IllegalCharsetNameException e)
        {
            return null;
        }
    }

    /**
     * The JVM charset of a code page outside the provider tables, tried under the names the JVM
     * gives Windows, IBM and ISO code pages.
     */
    private static Charset jvmCharsetOf(int codePage)
    {
        // 437, for example, tries windows-437 and x-windows-437, then cp437, which the JVM
        // resolves through its alias to IBM437.
        String[] names = { "windows-" + codePage, "x-windows-" + codePage, "cp" + codePage, "IBM" + codePage,
            "x-IBM" + codePage };
        for (String name : names)
        {
            Charset charset = jvmCharsetNamed(name);
            if (charset != null)
                return charset;
        }
        // An ISO code page is 28590 plus the part number: 28592 gives ISO-8859-2 and 28599 gives
        // ISO-8859-9.
        if (codePage > 28590 && codePage <= 28599)
            return jvmCharsetNamed("ISO-8859-" + (codePage - 28590));
        // Above 28599 only parts 13 and 15 are mapped: 28603 gives ISO-8859-13 and 28605 gives
        // ISO-8859-15.
        if (codePage == 28603 || codePage == 28605)
            return jvmCharsetNamed("ISO-8859-" + (codePage - 28590));
        return null;
    }

    /**
     * The code page of a Java charset, from its name: 65001 for UTF-8, 1252 for windows-1252,
     * 28591 for ISO-8859-1, 437 for IBM437. Other charsets take the id the registry gives their
     * name, or 0.
     */
    private static int codePageOf(Charset charset)
    {
        // Upper-cased under the root locale, so the matches below ignore case whatever the default
        // locale is.
        String name = charset.name().toUpperCase(java.util.Locale.ROOT);
        switch (name)
        {
            case "UTF-8":
                return CP_UTF8;
            // The byte-order-marked UTF-16 and UTF-32 charsets take the little-endian numbers.
            case "UTF-16":
            case "UTF-16LE":
                return CP_UTF16LE;
            case "UTF-16BE":
                return CP_UTF16BE;
            case "UTF-32":
            case "UTF-32LE":
                return CP_UTF32LE;
            case "UTF-32BE":
                return CP_UTF32BE;
            case "US-ASCII":
                return CP_ASCII;
            default:
                break;
        }
        // Only an all-digit remainder counts. IBM437 gives 437 and IBM00858 parses to 858, while a
        // name with any non-digit after its prefix falls through.
        String[] prefixes = { "WINDOWS-", "X-WINDOWS-", "IBM", "X-IBM", "CP" };
        for (String prefix : prefixes)
        {
            if (name.startsWith(prefix))
            {
                String digits = name.substring(prefix.length());
                if (!digits.isEmpty() && digits.chars().allMatch(Character::isDigit))
                    return Integer.parseInt(digits);
            }
        }
        // The inverse of jvmCharsetOf: ISO-8859-1 gives 28591 and ISO-8859-15 gives 28605.
        if (name.startsWith("ISO-8859-"))
        {
            String digits = name.substring("ISO-8859-".length());
            if (!digits.isEmpty() && digits.chars().allMatch(Character::isDigit))
                return 28590 + Integer.parseInt(digits);
        }
        // The registry gets the name in its original case, and a name it does not know gives 0.
        int id = CharsetRegistry.idOf(charset.name());
        return id >= 0 ? id : 0;
    }

    /**
     * Code pages of the cached instances; getEncoding and codePageOf match on them before any
     * lookup.
     */
    private static final int CP_UTF16LE = 1200;
    private static final int CP_UTF16BE = 1201;
    private static final int CP_UTF32LE = 12000;
    private static final int CP_UTF32BE = 12001;
    private static final int CP_ASCII = 20127;
    private static final int CP_UTF8 = 65001;

    private static final String DEFAULT_REPLACEMENT = "?";

    /**
     * Caches for the lazy getters, volatile so another thread sees a fully built instance.
     */
    private static volatile Encodings defaultEncoding;
    private static volatile Encodings unicode;
    private static volatile Encodings bigEndianUnicode;
    private static volatile Encodings utf8;
    private static volatile Encodings utf32;
    private static volatile Encodings ascii;

    /**
     * Holds the code page and names even when charset is null.
     */
    protected final CharsetDescriptor descriptor;
    private final Charset charset;
    /**
     * Not final, so that copy followed by addEncoder changes only the copy; null means the "?"
     * replacement.
     */
    private EntityEncoder entityEncoder;
}
