// Stand-in for the AndroidImageFilter library's BitmapFilter (a native-code library): the styles
// nwebview offers, in plain Java. Each call returns a new bitmap and leaves the input unchanged.
package cn.Ragnarok;

import android.graphics.Bitmap;

public class BitmapFilter {
	/** 0 original, 1 grey, 3 blur (option: mask radius), 4 oil, 6 mosaic, 10 old, 11 sharpen,
	 * 13 lomo, 14 HDR, 16 soft glow (option: strength), 20 insta, 21 angel, 23 X-Pro, 24 retro,
	 * 26 sepia, 27 cyano, 28 georgia, 29 sahara; other numbers give an unchanged copy. */
	public static Bitmap changeStyle(Bitmap src, int style, Object... options) {
		int w = src.getWidth(), h = src.getHeight();
		int[] p = new int[w * h];
		int radius = Math.max(1, Math.max(w, h) / 100); // default blur and glow radius, visible at any size
		src.getPixels(p, 0, w, 0, 0, w, h);
		switch (style) {
		case 1: matrix(p, .3f, .59f, .11f, 0, .3f, .59f, .11f, 0, .3f, .59f, .11f, 0); break;
		case 3: p = blur(p, w, h, options.length > 0 ? ((Number) options[0]).intValue() : radius); break;
		case 4: p = oil(p, w, h, 2); break;
		case 6: mosaic(p, w, h, Math.max(2, Math.max(w, h) / 24)); break;
		case 10: matrix(p, .39f, .6f, .15f, 20, .33f, .55f, .13f, 10, .25f, .42f, .1f, 0); break;
		case 11: p = unsharp(p, blur(p, w, h, 1), 1f); break;
		case 13: matrix(p, 1.3f, -.15f, -.15f, -10, -.15f, 1.3f, -.15f, -10, -.15f, -.15f, 1.2f, -10); vignette(p, w, h, .7f); break;
		case 14: p = unsharp(p, blur(p, w, h, Math.max(2, Math.max(w, h) / 40)), 1.5f); break;
		case 16: p = glow(p, blur(p, w, h, Math.max(3, radius)), options.length > 0 ? ((Number) options[0]).floatValue() : .6f); break;
		case 20: matrix(p, 1.2f, .05f, 0, 5, 0, 1.1f, 0, 0, 0, 0, .9f, -5); vignette(p, w, h, .35f); break;
		case 21: matrix(p, .85f, .1f, .1f, 45, .05f, .85f, .05f, 35, .1f, .05f, .85f, 40); break;
		case 23: matrix(p, 1.4f, 0, 0, -30, 0, 1.3f, 0, -20, 0, 0, .8f, 40); vignette(p, w, h, .4f); break;
		case 24: matrix(p, .75f, .1f, .05f, 25, .1f, .8f, .1f, 35, .05f, .15f, .7f, 45); break;
		case 26: matrix(p, .393f, .769f, .189f, 0, .349f, .686f, .168f, 0, .272f, .534f, .131f, 0); break;
		case 27: matrix(p, .2f, .4f, .1f, 0, .25f, .55f, .15f, 20, .3f, .6f, .2f, 40); break;
		case 28: matrix(p, 1.1f, .1f, 0, 20, .05f, 1f, 0, 10, 0, 0, .85f, 0); break;
		case 29: matrix(p, .75f, .25f, .1f, 35, .2f, .7f, .1f, 25, .1f, .2f, .5f, 10); break;
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(p, 0, w, 0, 0, w, h);
		return out;
	}

	private static int clamp(float v) {
		return v < 0 ? 0 : v > 255 ? 255 : (int) v;
	}

	private static int rgb(int a, float r, float g, float b) {
		return (a & 0xFF000000) | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
	}

	/** Colour matrix, one row (r, g, b factors and an offset) per output channel. */
	private static void matrix(int[] p, float... m) {
		for (int i = 0; i < p.length; i++) {
			int r = p[i] >> 16 & 255, g = p[i] >> 8 & 255, b = p[i] & 255;
			p[i] = rgb(p[i], m[0] * r + m[1] * g + m[2] * b + m[3], m[4] * r + m[5] * g + m[6] * b + m[7],
					m[8] * r + m[9] * g + m[10] * b + m[11]);
		}
	}

	/** Darkens towards the corners by up to the given share. */
	private static void vignette(int[] p, int w, int h, float strength) {
		float cx = w / 2f, cy = h / 2f, max = cx * cx + cy * cy;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				float f = 1 - strength * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
				p[i] = rgb(p[i], (p[i] >> 16 & 255) * f, (p[i] >> 8 & 255) * f, (p[i] & 255) * f);
			}
	}

	/** Box blur of the given radius, rows then columns. */
	private static int[] blur(int[] p, int w, int h, int r) {
		return blurPass(blurPass(p, w, h, r, 1, w), h, w, r, w, 1);
	}

	private static int[] blurPass(int[] p, int len, int lines, int r, int step, int lineStep) {
		int[] out = new int[p.length];
		for (int l = 0; l < lines; l++)
			for (int i = 0; i < len; i++) {
				int sr = 0, sg = 0, sb = 0, n = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++) {
					int c = p[l * lineStep + k * step];
					sr += c >> 16 & 255;
					sg += c >> 8 & 255;
					sb += c & 255;
				}
				int j = l * lineStep + i * step;
				out[j] = rgb(p[j], sr / n, sg / n, sb / n);
			}
		return out;
	}

	/** p plus amount times its difference from the blurred image. */
	private static int[] unsharp(int[] p, int[] blurred, float amount) {
		for (int i = 0; i < p.length; i++) {
			int c = p[i], b = blurred[i];
			blurred[i] = rgb(c, (c >> 16 & 255) + amount * ((c >> 16 & 255) - (b >> 16 & 255)),
					(c >> 8 & 255) + amount * ((c >> 8 & 255) - (b >> 8 & 255)), (c & 255) + amount * ((c & 255) - (b & 255)));
		}
		return blurred;
	}

	/** Screens the blurred image over p with the given strength. */
	private static int[] glow(int[] p, int[] blurred, float strength) {
		for (int i = 0; i < p.length; i++) {
			int c = p[i], b = blurred[i];
			float[] s = new float[3];
			for (int k = 0; k < 3; k++) {
				int x = c >> (16 - 8 * k) & 255, y = b >> (16 - 8 * k) & 255;
				s[k] = x + strength * (255 - (255 - x) * (255 - y) / 255f - x);
			}
			blurred[i] = rgb(c, s[0], s[1], s[2]);
		}
		return blurred;
	}

	/** Fills each size x size block with its top-left colour. */
	private static void mosaic(int[] p, int w, int h, int size) {
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				p[y * w + x] = p[(y - y % size) * w + x - x % size];
	}

	/** Each pixel takes the mean colour of the most common brightness level around it. */
	private static int[] oil(int[] p, int w, int h, int r) {
		int[] out = new int[p.length];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int[] count = new int[8], sr = new int[8], sg = new int[8], sb = new int[8];
				int best = 0;
				for (int yy = Math.max(0, y - r); yy <= Math.min(h - 1, y + r); yy++)
					for (int xx = Math.max(0, x - r); xx <= Math.min(w - 1, x + r); xx++) {
						int c = p[yy * w + xx], cr = c >> 16 & 255, cg = c >> 8 & 255, cb = c & 255;
						int lv = (cr + cg + cb) * 8 / 766;
						count[lv]++;
						sr[lv] += cr;
						sg[lv] += cg;
						sb[lv] += cb;
						if (count[lv] > count[best])
							best = lv;
					}
				out[y * w + x] = rgb(p[y * w + x], sr[best] / count[best], sg[best] / count[best], sb[best] / count[best]);
			}
		return out;
	}
}
