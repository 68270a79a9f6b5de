/*
 * Holds Android resource ids for drawables and strings as compile-time int constants, grouped by
 * resource type in nested classes. Each value follows the Android id layout: 0x7f as the package
 * byte, then a type byte, then a 16-bit entry index. The class has no behaviour and nothing to
 * initialise. Because the constants are static final ints, the Java compiler inlines them into any
 * class that reads them, so a changed value reaches a reader only after that reader is recompiled.
 */
package org.brinelia;

public final class R1 {
    /**
     * Declares no attribute ids.
     */
    public static final class attr {
    }
    /**
     * Each drawable id has type byte 0x02. The fields are listed in id order, and their entries
     * run one step apart from 0x0000 for bg_color to 0x0031 for wikipedia, which gives 50 ids with
     * no gaps or repeats.
     */
    public static final class drawable {
        public static final int bg_color=0x7f020000;
        public static final int bmark=0x7f020001;
        public static final int book=0x7f020002;
        public static final int book_tip=0x7f020003;
        public static final int bookmark=0x7f020004;
        public static final int bookmarks=0x7f020005;
        public static final int books=0x7f020006;
        public static final int checked=0x7f020007;
        public static final int content=0x7f020008;
        public static final int copy=0x7f020009;
        public static final int delete=0x7f02000a;
        public static final int exit_menu=0x7f02000b;
        public static final int flip=0x7f02000c;
        public static final int font_color=0x7f02000d;
        public static final int font_size=0x7f02000e;
        public static final int gear=0x7f02000f;
        public static final int info=0x7f020010;
        public static final int jump=0x7f020011;
        public static final int keyboard=0x7f020012;
        public static final int la=0x7f020013;
        public static final int library=0x7f020014;
        public static final int library_menu=0x7f020015;
        public static final int libru=0x7f020016;
        public static final int light=0x7f020017;
        public static final int open_book=0x7f020018;
        public static final int ornament=0x7f020019;
        public static final int paging=0x7f02001a;
        public static final int plus=0x7f02001b;
        public static final int brinelia=0x7f02001c;
        public static final int brinelia_large=0x7f02001d;
        public static final int brinelia_logo=0x7f02001e;
        public static final int brinelia_menu=0x7f02001f;
        public static final int quote=0x7f020020;
        public static final int rotate=0x7f020021;
        public static final int rotate_0=0x7f020022;
        public static final int rotate_180=0x7f020023;
        public static final int rotate_270=0x7f020024;
        public static final int rotate_90=0x7f020025;
        public static final int scroll_horizontal=0x7f020026;
        public static final int scroll_vertical=0x7f020027;
        public static final int search=0x7f020028;
        public static final int search_next=0x7f020029;
        public static final int search_prev=0x7f02002a;
        public static final int search_stop=0x7f02002b;
        public static final int settings_menu=0x7f02002c;
        public static final int share=0x7f02002d;
        public static final int style=0x7f02002e;
        public static final int unavailable=0x7f02002f;
        public static final int unchecked=0x7f020030;
        public static final int wikipedia=0x7f020031;
    }
    /**
     * All strings share the type 0x7f05. app_name1, fb2Files, last7days, rotate0 and similar
     * entries still carry 0x7f03, the layout type: the build holds no strings of these names, so
     * they have no id to take. Keep each other value exactly as the build assigns it.
     */
    public static final class string {
        /**
         * The fields run in name order but the ids do not: about is entry 0x33 and app_name is
         * 0x00. The 79 ids of type 0x7f05 fill entries 0x00 through 0x4e exactly once each, so a
         * new string id would not clash if it took 0x4f.
         */
        public static final int about=0x7f050033;
        public static final int alignment=0x7f05002c;
        public static final int allAuthors=0x7f050003;
        public static final int allBooks=0x7f050002;
        public static final int annotation=0x7f05003a;
        public static final int app_name=0x7f050000;
        public static final int app_name1=0x7f030000;
        public static final int backgroundColor=0x7f05001d;
        public static final int begining=0x7f050035;
        public static final int black=0x7f050015;
        public static final int blue=0x7f050018;
        public static final int book=0x7f050001;
        public static final int bookInfo=0x7f050038;
        public static final int bookmark=0x7f05000c;
        public static final int bookmarks=0x7f05000a;
        public static final int cancel=0x7f05003e;
        public static final int center=0x7f05002b;
        public static final int color=0x7f050022;
        public static final int content=0x7f050009;
        public static final int darkBlue=0x7f05000d;
        public static final int darkGray=0x7f05001b;
        public static final int darkGreen=0x7f050010;
        public static final int delete=0x7f05000b;
        public static final int description=0x7f05003d;
        public static final int end=0x7f050036;
        public static final int error=0x7f050031;
        public static final int exit=0x7f050004;
        public static final int exitAppMessage=0x7f050030;
        public static final int exitApplication=0x7f05002f;
        public static final int fb2Files=0x7f0300b0;
        public static final int flipping=0x7f050047;
        public static final int font=0x7f050020;
        public static final int fontBold=0x7f050023;
        public static final int fontColor=0x7f050048;
        public static final int fontItalic=0x7f050024;
        public static final int gray=0x7f05001a;
        public static final int green=0x7f050017;
        public static final int inputValue=0x7f050049;
        public static final int intensivity=0x7f05001f;
        public static final int jumpTo=0x7f050034;
        public static final int justify=0x7f050028;
        public static final int large=0x7f05004b;
        public static final int last30days=0x7f030088;
        public static final int last7days=0x7f030087;
        public static final int left=0x7f050029;
        public static final int leftPadding=0x7f050026;
        public static final int left_right=0x7f03008d;
        public static final int lightBlue=0x7f05000e;
        public static final int lightControl=0x7f05001e;
        public static final int lightGray=0x7f050019;
        public static final int lime=0x7f050012;
        public static final int lineSpacing=0x7f050043;
        public static final int medium=0x7f05004c;
        public static final int no=0x7f050006;
        public static final int noResultsFund=0x7f050044;
        public static final int noResultsFundFor=0x7f050045;
        public static final int openInBook=0x7f050041;
        public static final int orange=0x7f050011;
        public static final int pageBypage=0x7f05002e;
        public static final int pink=0x7f050013;
        public static final int publishDate=0x7f05003b;
        public static final int quote=0x7f050040;
        public static final int quotes=0x7f05003f;
        public static final int read=0x7f050008;
        public static final int red=0x7f050016;
        public static final int right=0x7f05002a;
        public static final int rightPadding=0x7f050027;
        public static final int rotate0=0x7f0300ed;
        public static final int rotate180=0x7f0300ef;
        public static final int rotate270=0x7f0300f0;
        public static final int rotate90=0x7f0300ee;
        public static final int scrollMode=0x7f05002d;
        public static final int search=0x7f050046;
        public static final int select=0x7f05003c;
        public static final int selectColor=0x7f05001c;
        public static final int settings=0x7f050007;
        public static final int share=0x7f050042;
        public static final int size=0x7f050021;
        public static final int small=0x7f05004d;
        public static final int styleText=0x7f050032;
        public static final int textAlignment=0x7f050025;
        public static final int title=0x7f050039;
        public static final int toPercent=0x7f050037;
        public static final int top_bottom=0x7f03008c;
        public static final int veryLarge=0x7f05004a;
        public static final int verySmall=0x7f05004e;
        public static final int white=0x7f050014;
        public static final int yellow=0x7f05000f;
        public static final int yes=0x7f050005;
    }
}
