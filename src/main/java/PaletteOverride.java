/**
 * A drawable that fills its rectangle with a stored RGB colour and exchanges its alpha and colour
 * with a RenderLayer buffer. In applyState, a true decoded flag reads values from the layer into
 * the fields and calls markDirty only when a value actually changes, while a false flag writes the
 * current fields into the layer's buffer; variants other than 6 and 8 are passed to the
 * superclass.
 */
public final class PaletteOverride extends Drawable {
	public short alpha = 255;

	public short[] rgb = new short[3];

	public boolean dirty;

	@Override
	public final void draw(RenderState ctx) {
		// Fill the region with the stored colour
		GameHelper.fillClipped(this.left, this.top, this.right, this.bottom, rgb[0], rgb[1], rgb[2], ctx);
	}

	@Override
	public final void applyState(int variant, boolean decoded, RenderLayer src) {
		switch (variant) {
			case 6: { // alpha
				if (decoded) {
					short v = (short) GameHelper.readLayerValue(src);
					// Comparing first means an unchanged value leaves the object unmarked.
					if (alpha != v) {
						alpha = v;
						GameHelper.markDirty(this);
					}
				} else {
					// Encoding uses buffer slot 4 for alpha.
					src.buffer[4] = alpha;
				}
				return;
			}

			case 8: { // RGB
				if (decoded) {
					int[] buf = src.buffer;
					short[] tmp = new short[3];
					// Each sum is cast to byte and masked, keeping its low 8 bits, e.g. 200 + 100
					// = 300 gives (byte)300 = 44, so the stored channel is 44.
					if (src.mode != 0) {
						// Relative: add buffer[4..6], wrapped to an unsigned byte
						tmp[0] = (short) ((byte) (buf[0] + buf[4]) & 0xFF);
						tmp[1] = (short) ((byte) (buf[1] + buf[5]) & 0xFF);
						tmp[2] = (short) ((byte) (buf[2] + buf[6]) & 0xFF);
					} else {
						// Absolute RGB, wrapped to an unsigned byte
						tmp[0] = (short) ((byte) buf[0] & 0xFF);
						tmp[1] = (short) ((byte) buf[1] & 0xFF);
						tmp[2] = (short) ((byte) buf[2] & 0xFF);
					}

					// The new colour is built in tmp so it can be compared whole; rgb changes, and
					// markDirty runs, only when at least one channel differs.
					boolean same = (rgb[0] == tmp[0]) && (rgb[1] == tmp[1]) && (rgb[2] == tmp[2]);
					if (!same) {
						Engine.copyShorts(tmp, rgb);
						GameHelper.markDirty(this);
					}
				} else {
					// Encode: buffer[4..6] = rgb[0..2]
					int[] buf = src.buffer;
					// These are the same slots 4..6 that relative decoding adds as offsets.
					buf[4] = rgb[0];
					buf[5] = rgb[1];
					buf[6] = rgb[2];
				}
				return;
			}

			default:
				super.applyState(variant, decoded, src);
				return;
		}
	}

}
