/*
 * Converts a configurable string into a server Message. Text starting with a brace is first tried
 * as message JSON. Text with neither prefix character becomes one raw message. Anything else goes
 * to fromLegacy, which cuts the text into runs at each prefix-and-code pair, tracks colour and
 * styles in a State that is created fresh for each call, and joins the styled runs.
 */
package com.syrelix.borderguard;

import com.hypixel.hytale.server.core.Message;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class BorderGuardMessageAdapter {
    /**
     * Either this section sign or the ampersand below starts a two-character format code.
     */
    private static final char LEGACY_PREFIX = '\u00a7';
    private static final char ALT_PREFIX = '&';

    private BorderGuardMessageAdapter() {
    }

    @Nonnull
    static Message toMessage(@Nullable String message) {
        // Null and empty input both return an empty message rather than null.
        if (message == null || message.isEmpty()) {
            return Message.empty();
        }

        String trimmed = message.trim();
        // The brace test uses the trimmed text, but the untrimmed original is what gets parsed;
        // any parse failure falls through to the text paths below.
        if (trimmed.startsWith("{")) {
            try {
                return Message.parse(message);
            } catch (Exception ignored) {
                // Not valid message JSON; handle it as plain or legacy-formatted text.
            }
        }

        // With no prefix character there is nothing to format, so the whole string stays one raw
        // part.
        if (message.indexOf(LEGACY_PREFIX) == -1 && message.indexOf(ALT_PREFIX) == -1) {
            return Message.raw(message);
        }

        return fromLegacy(message);
    }

    @Nonnull
    private static Message fromLegacy(@Nonnull String message) {
        List<Message> parts = new ArrayList<>();
        StringBuilder buffer = new StringBuilder();
        State state = new State();

        for (int i = 0; i < message.length(); i++) {
            char c = message.charAt(i);
            // A prefix counts only when another character follows it; a prefix as the last
            // character stays literal text.
            if ((c == LEGACY_PREFIX || c == ALT_PREFIX) && i + 1 < message.length()) {
                // Text gathered so far is emitted with the style that was active before this code,
                // so every code starts a new run.
                flush(parts, buffer, state);
                i++;
                // Lowercasing lets &C work like &c.
                char code = Character.toLowerCase(message.charAt(i));
                if (!applyFormatCode(state, code)) {
                    // Unknown codes are kept verbatim: &z stays as the two characters &z.
                    buffer.append(c).append(message.charAt(i));
                }
                continue;
            }
            buffer.append(c);
        }

        flush(parts, buffer, state);
        // A string made only of codes, such as &a&l, leaves no parts, so an empty raw message is
        // returned.
        if (parts.isEmpty()) {
            return Message.raw("");
        }
        return Message.join(parts.toArray(Message[]::new));
    }

    private static void flush(List<Message> parts, StringBuilder buffer, State state) {
        // Empty runs are skipped, so consecutive codes add no empty parts.
        if (buffer.isEmpty()) {
            return;
        }
        Message msg = Message.raw(buffer.toString());
        if (state.color != null) {
            msg = msg.color(state.color);
        }
        if (state.bold) {
            msg = msg.bold(true);
        }
        if (state.italic) {
            msg = msg.italic(true);
        }
        if (state.monospace) {
            msg = msg.monospace(true);
        }
        parts.add(msg);
        buffer.setLength(0);
    }

    /**
     * Returns true when the code changed the state; false leaves the state untouched.
     */
    private static boolean applyFormatCode(State state, char code) {
        switch (code) {
            case '0':
                state.setColor("#000000");
                return true;
            case '1':
                state.setColor("#0000AA");
                return true;
            case '2':
                state.setColor("#00AA00");
                return true;
            case '3':
                state.setColor("#00AAAA");
                return true;
            case '4':
                state.setColor("#AA0000");
                return true;
            case '5':
                state.setColor("#AA00AA");
                return true;
            case '6':
                state.setColor("#FFAA00");
                return true;
            case '7':
                state.setColor("#AAAAAA");
                return true;
            case '8':
                state.setColor("#555555");
                return true;
            case '9':
                state.setColor("#5555FF");
                return true;
            case 'a':
                state.setColor("#55FF55");
                return true;
            case 'b':
                state.setColor("#55FFFF");
                return true;
            case 'c':
                state.setColor("#FF5555");
                return true;
            case 'd':
                state.setColor("#FF55FF");
                return true;
            case 'e':
                state.setColor("#FFFF55");
                return true;
            case 'f':
                state.setColor("#FFFFFF");
                return true;
            // setColor clears all styles, so order matters: &l&cHi is red but not bold, while
            // &c&lHi is red and bold.
            case 'l':
                state.setBold(true);
                return true;
            case 'o':
                state.setItalic(true);
                return true;
            case 'r':
                state.reset();
                return true;
            default:
                return false;
        }
    }

    /**
     * Formatting applied to each run when it is flushed; a null colour means the run gets no
     * colour.
     */
    private static final class State {
        private String color;
        private boolean bold;
        private boolean italic;
        private boolean monospace;

        void setColor(String color) {
            this.color = color;
            this.bold = false;
            this.italic = false;
            this.monospace = false;
        }

        void setBold(boolean bold) {
            this.bold = bold;
        }

        void setItalic(boolean italic) {
            this.italic = italic;
        }

        void reset() {
            this.color = null;
            this.bold = false;
            this.italic = false;
            this.monospace = false;
        }
    }
}
