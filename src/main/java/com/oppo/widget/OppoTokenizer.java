package com.oppo.widget;

import android.text.util.Rfc822Tokenizer;

/**
 * Splits recipient text into RFC 822 addresses; tokenize(CharSequence) is Rfc822Tokenizer's.
 */
public class OppoTokenizer extends Rfc822Tokenizer {
}
