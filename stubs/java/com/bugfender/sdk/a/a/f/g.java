// Stands in for the Bugfender SDK log line: the served SDK lacks this internal class.
package com.bugfender.sdk.a.a.f;

import java.util.Date;

public class g {
    private final int level;
    private final String tag;
    private final String text;
    private final Date date;

    private g(a b) {
        level = b.level;
        tag = b.tag;
        text = b.text;
        date = b.date;
    }

    public int getLevel() { return level; }
    public String getTag() { return tag; }
    public String getText() { return text; }
    public Date getDate() { return date; }

    @Override
    public String toString() {
        return level + " " + tag + ": " + text;
    }

    public enum b {
        D(android.util.Log.DEBUG), E(android.util.Log.ERROR);

        private final int value;

        b(int value) { this.value = value; }

        public int a() { return value; }
    }

    public static class a {
        private int level;
        private String tag;
        private String text;
        private Date date;

        public a b(int level) { this.level = level; return this; }
        public a a(String tag) { this.tag = tag; return this; }
        public a d(String text) { this.text = text; return this; }
        public a a(Date date) { this.date = date; return this; }
        public g a() { return new g(this); }
    }
}
