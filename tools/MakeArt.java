/*
 * Made the placeholder PNGs of src/main/res/drawable: one solid shape each, on a transparent
 * background (the full-screen pictures are one solid colour), and a word on the image-only buttons.
 * Not run by the build: the PNGs are committed. Run once from the project root:
 *   java tools/MakeArt.java [font.ttf|.ttc]   (default: WenQuanYi Micro Hei, fonts-wqy-microhei)
 * res/drawable is the mdpi base, so a PNG's pixels are the dp it shows at.
 */
import java.awt.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

public class MakeArt {
	static final File DIR = new File("src/main/res/drawable");
	static final int GREEN = 0x2DB46A, DARK_GREEN = 0x1E8449, BLUE = 0x3A8EE6, ORANGE = 0xF5A623,
			RED = 0xE84C3D, YELLOW_GREEN = 0x9BC53D, GREY = 0xA6A6A6, LIGHT_GREY = 0xC8C8C8;
	static Font font;

	public static void main(String[] args) throws Exception {
		String f = args.length > 0 ? args[0] : "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc";
		font = Font.createFont(Font.TRUETYPE_FONT, new File(f));

		// tabs: a shape of their own each; grey unselected, green (as the tab's selected word) selected
		for (String[] t : new String[][] {{"home", "house"}, {"alert", "triangle"}, {"history", "circle"}, {"mine", "person"}}) {
			shape(t[0] + "_icon", 24, 24, GREY, t[1]);
			shape(t[0] + "_select_icon", 24, 24, GREEN, t[1]);
		}
		// an alert group's mark: collapsed grey ▶, expanded green ▼
		shape("alert_mark_unfold_icon", 12, 16, GREY, "right");
		shape("alert_mark_icon", 16, 12, GREEN, "down");
		// devices: others are circles, this phone a phone; green / blue online, grey offline
		shape("client_icon", 36, 36, GREEN, "circle");
		shape("non_client_icon", 36, 36, LIGHT_GREY, "circle");
		shape("mine_client_icon", 36, 36, BLUE, "phone");
		shape("mine_non_client_icon", 36, 36, 0xB8C8DC, "phone");
		shape("history_client_icon_1", 96, 96, ORANGE, "rounded");// the AP in the middle of its devices
		// HomeFragment hangs home_phone's bottom 20 px over the device list: the phone stays above them
		shape("home_phone", 60, 100, 0x37474F, "raised phone");
		// Wi-Fi strength: 1..4 signal bars, red to green
		String[] level = {"one", "two", "three", "four"};
		int[] levelColour = {RED, ORANGE, YELLOW_GREEN, GREEN};
		for (int i = 0; i < 4; i++) shape("icon_sign_strength_" + level[i], 24, 16, levelColour[i], "bars" + (i + 1));
		// full-screen pictures (centre-cropped): a colour each
		shape("guide1", 360, 640, GREEN, "full");
		shape("guide2", 360, 640, BLUE, "full");
		shape("guide3", 360, 640, ORANGE, "full");
		shape("transition", 360, 640, DARK_GREEN, "full");
		// image-only buttons: a word on a solid rounded rectangle
		word("back", "返回", 40, 24, DARK_GREEN, 0xFFFFFF);// green title bar
		word("actionbar_overflow", "更多", 40, 24, DARK_GREEN, 0xFFFFFF);// Mine's green header
		word("ed_icon", "编辑", 40, 24, 0xFFFFFF, DARK_GREEN);// beside the white title on the green bar
		word("img_visible", "显示", 38, 24, 0xE3E3E3, 0x333333);// beside a password field on white
	}

	static Graphics2D canvas(BufferedImage img, int colour) {
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(new Color(colour));
		return g;
	}

	static void shape(String name, int w, int h, int colour, String kind) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = canvas(img, colour);
		Shape s;
		switch (kind) {
		case "full": s = new Rectangle(0, 0, w, h); break;
		case "circle": s = new Ellipse2D.Double(1, 1, w - 2, h - 2); break;
		case "rounded": s = new RoundRectangle2D.Double(2, 2, w - 4, h - 4, w / 4.0, h / 4.0); break;
		case "phone": case "raised phone": {
			double ph = kind.equals("phone") ? h - 2 : h - 24, pw = Math.min(w - 2, ph * 0.6);
			s = new RoundRectangle2D.Double((w - pw) / 2, 1, pw, ph, pw / 3, pw / 3);
			break;
		}
		case "house": s = poly(w / 2.0, 1, w - 1, h * 0.45, w - 4, h * 0.45, w - 4, h - 1, 4, h - 1, 4, h * 0.45, 1, h * 0.45); break;
		case "triangle": s = poly(w / 2.0, 1, w - 1, h - 2, 1, h - 2); break;
		case "right": s = poly(1, 1, w - 1, h / 2.0, 1, h - 1); break;
		case "down": s = poly(1, 1, w - 1, 1, w / 2.0, h - 1); break;
		case "person": {
			Area a = new Area(new Ellipse2D.Double(w * 0.29, 1, w * 0.42, h * 0.42));
			a.add(new Area(new RoundRectangle2D.Double(2, h * 0.40, w - 4, h * 0.60 - 1, w * 0.6, h * 0.6)));
			s = a;
			break;
		}
		default: {// barsN: N touching signal bars, rising left to right, as one staircase
			int n = kind.charAt(4) - '0';
			Path2D p = new Path2D.Double();
			p.moveTo(0, h);
			for (int k = 0; k < n; k++) {
				double top = h - h * (k + 2) / 5.0;
				p.lineTo(k * w / 4.0, top);
				p.lineTo((k + 1) * w / 4.0, top);
			}
			p.lineTo(n * w / 4.0, h);
			p.closePath();
			s = p;
		}
		}
		g.fill(s);
		write(img, name);
	}

	static Shape poly(double... xy) {
		Path2D p = new Path2D.Double();
		p.moveTo(xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) p.lineTo(xy[i], xy[i + 1]);
		p.closePath();
		return p;
	}

	static void word(String name, String text, int w, int h, int box, int ink) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = canvas(img, box);
		g.fill(new RoundRectangle2D.Double(0, 0, w, h, 8, 8));
		g.setFont(font.deriveFont(Font.PLAIN, 14f));
		FontMetrics m = g.getFontMetrics();
		g.setColor(new Color(ink));
		g.drawString(text, (w - m.stringWidth(text)) / 2f, (h - m.getAscent() - m.getDescent()) / 2f + m.getAscent());
		write(img, name);
	}

	static void write(BufferedImage img, String name) throws Exception {
		File png = new File(DIR, name + ".png");
		ImageIO.write(img, "png", png);
		System.out.println(png + " " + png.length() + " bytes");
	}
}
