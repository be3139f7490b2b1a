/*
 * Applies the EUC rules inherited from EucJpProber under a Korean name. detect passes null where a
 * table of frequent characters would go, and turns a confidence of zero into no match, so EUC-KR
 * is offered only when something scored.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Recognises EUC-KR (Korean), read as EUC characters: bytes up to 0x8D are single-byte
 * characters, and a lead byte 0xA1 to 0xFE starts a two-byte character whose trail byte is 0xA1 or
 * above. No table of frequent characters is used, so the confidence comes from the counts of valid
 * and invalid characters alone.
 */
final class EucKrProber extends EucJpProber {

    @Override
    public final String getName() {
        return "EUC-KR";
    }

    @Override
    public final String getLanguage() {
        return "ko";
    }

    @Override
    public final CharsetMatch detect(CharsetDetector det) {
        int confidence = getConfidence(det, null);
        return confidence == 0 ? null : new CharsetMatch(this, confidence);
    }
}
