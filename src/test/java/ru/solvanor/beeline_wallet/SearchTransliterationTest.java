/*
 * Checks SearcTranslitiration's two methods on fixed words in both directions, as plain calls with
 * no Robolectric runner or server. The pairs with the same input show where symbolTransliteration
 * and symbolTransliteration2 spell letters differently.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ru.solvanor.beeline_wallet.features.search.SearcTranslitiration;

/** The search's transliteration: Cyrillic (Russian, Kyrgyz) to Latin and Latin to Cyrillic, in its two spellings. */
public class SearchTransliterationTest {

    /**
     * The shared INSTANCE is used directly; the tests need no setup.
     */
    private final SearcTranslitiration t = SearcTranslitiration.INSTANCE;

    @Test
    public void cyrillicBecomesLatin() {
        assertEquals("gazprom 2", t.symbolTransliteration("газпром 2"));
        assertEquals("zhol", t.symbolTransliteration("жол"));
        assertEquals("jol", t.symbolTransliteration2("жол"));
        assertEquals("non", t.symbolTransliteration("ңөн"));
        assertEquals("ngon", t.symbolTransliteration2("ңөн"));
        // "чай" gives "chi", and "chai" gives "чаи" back, so a round trip does not restore the
        // original word.
        assertEquals("chi", t.symbolTransliteration("чай"));
    }

    @Test
    public void latinBecomesCyrillicWithLetterPairsMerged() {
        assertEquals("тазалык", t.symbolTransliteration("tazalyk"));
        assertEquals("шоро", t.symbolTransliteration("shoro"));
        assertEquals("чаи", t.symbolTransliteration("chai"));
        assertEquals("билине", t.symbolTransliteration("beeline"));
        assertEquals("джол", t.symbolTransliteration2("jol"));
        assertEquals("кхай", t.symbolTransliteration2("chay"));
        // The "!" is dropped, so only the letter comes back.
        assertEquals("о", t.symbolTransliteration("o!"));
    }
}
