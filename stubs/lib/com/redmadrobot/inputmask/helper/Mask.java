// Stand-in for RedMadRobot input-mask (com.redmadrobot:inputmask), not served here. Own code for
// the notation the app's masks use: inside [] a slot per character, 0 = digit, 9 = optional
// digit, A = letter, a = optional letter, _ = letter or digit, - = optional letter or digit;
// every character outside [] is a literal that shows in the formatted text only.
package com.redmadrobot.inputmask.helper;

import com.redmadrobot.inputmask.model.CaretString;

public class Mask {
    private final String format;

    public Mask(String format) {
        this.format = format;
    }

    /**
     * Formats the text against the mask. With autocomplete on, literals that follow the last
     * typed character are appended as well (when the caret is at the end).
     */
    public Result apply(CaretString text, boolean autocomplete) {
        String input = text.getString();
        int caret = text.getCaretPosition();
        boolean autoAppend = autocomplete && caret >= input.length();
        StringBuilder formatted = new StringBuilder();
        StringBuilder extracted = new StringBuilder();
        int mandatory = 0;
        int filled = 0;
        int newCaret = 0;
        int in = 0;
        boolean inSlots = false;
        boolean stopped = false;

        for (int f = 0; f < format.length(); f++) {
            char token = format.charAt(f);
            if (token == '[' || token == ']') {
                inSlots = token == '[';
                continue;
            }
            boolean optional = token == '9' || token == 'a' || token == '-';
            if (inSlots && !optional) mandatory++;
            if (stopped) continue;

            if (!inSlots) {
                // A literal: shown when more input follows (or autocomplete asks for it), and
                // consumed when the user typed it.
                if (in >= input.length() && !autoAppend) {
                    stopped = true;
                    continue;
                }
                formatted.append(token);
                if (in < input.length() && input.charAt(in) == token) in++;
            } else if (optional) {
                if (in < input.length() && fits(token, input.charAt(in))) {
                    formatted.append(input.charAt(in));
                    extracted.append(input.charAt(in++));
                }
            } else {
                // Characters that fit no slot are dropped.
                while (in < input.length() && !fits(token, input.charAt(in))) in++;
                if (in >= input.length()) {
                    stopped = true;
                    continue;
                }
                formatted.append(input.charAt(in));
                extracted.append(input.charAt(in++));
                filled++;
            }
            if (in <= caret) newCaret = formatted.length();
        }
        return new Result(new CaretString(formatted.toString(), Math.min(newCaret, formatted.length())),
                extracted.toString(), filled == mandatory);
    }

    private static boolean fits(char token, char c) {
        switch (token) {
            case '0':
            case '9':
                return Character.isDigit(c);
            case 'A':
            case 'a':
                return Character.isLetter(c);
            default:
                return Character.isLetterOrDigit(c);
        }
    }

    /** The formatted text with its caret, the value typed into the slots, and whether every
     * mandatory slot is filled. */
    public static class Result {
        private final CaretString formattedText;
        private final String extractedValue;
        private final boolean complete;

        Result(CaretString formattedText, String extractedValue, boolean complete) {
            this.formattedText = formattedText;
            this.extractedValue = extractedValue;
            this.complete = complete;
        }

        public CaretString getFormattedText() {
            return formattedText;
        }

        public String getExtractedValue() {
            return extractedValue;
        }

        public boolean getComplete() {
            return complete;
        }
    }
}
