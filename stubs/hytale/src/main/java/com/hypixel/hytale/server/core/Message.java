// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.server.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

// A chat message: text with a colour and styles, or parts joined. It prints each part as
// [colour styles]text[/], or as plain text where it has none.
public class Message {
    private String text;
    private String color;
    private boolean bold;
    private boolean italic;
    private boolean monospace;
    private final List<Message> parts = new ArrayList<>();

    private Message(String text) {
        this.text = text;
    }

    public static Message empty() {
        return new Message(null);
    }

    public static Message raw(String text) {
        return new Message(text);
    }

    public static Message join(Message... parts) {
        Message message = empty();
        message.parts.addAll(List.of(parts));
        return message;
    }

    // Reads message JSON: an object of text, color, bold, italic and monospace; anything else throws.
    public static Message parse(String json) {
        Message message = empty();
        for (Map.Entry<String, JsonElement> field : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            JsonElement value = field.getValue();
            switch (field.getKey()) {
                case "text" -> message.text = value.getAsString();
                case "color" -> message.color(value.getAsString());
                case "bold" -> message.bold(value.getAsBoolean());
                case "italic" -> message.italic(value.getAsBoolean());
                case "monospace" -> message.monospace(value.getAsBoolean());
                default -> throw new IllegalArgumentException("Unknown message field: " + field.getKey());
            }
        }
        return message;
    }

    public Message color(String color) {
        this.color = color;
        return this;
    }

    public Message bold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public Message italic(boolean italic) {
        this.italic = italic;
        return this;
    }

    public Message monospace(boolean monospace) {
        this.monospace = monospace;
        return this;
    }

    @Override
    public String toString() {
        List<String> style = new ArrayList<>();
        if (color != null) {
            style.add(color);
        }
        if (bold) {
            style.add("bold");
        }
        if (italic) {
            style.add("italic");
        }
        if (monospace) {
            style.add("monospace");
        }
        StringBuilder out = new StringBuilder();
        if (text != null) {
            out.append(style.isEmpty() ? text : "[" + String.join(" ", style) + "]" + text + "[/]");
        }
        parts.forEach(out::append);
        return out.toString();
    }
}
