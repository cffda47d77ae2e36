package bd.com.cslsoft.projectsafety.utility;

import android.content.Context;

/**
 * Pixel sizes of the home screen, worked out from the screen's width and height. From the top:
 * padding, logo, padding, the event and travel row, padding, the emergency image, padding, the
 * journal and GPS tag row, padding. Each image has a line of text under it.
 */
public class LayoutPicxelCalculate {

	// Height of the text line under each image, in dp
	private static final int TEXT_LINE_DP = 24;

	private int deviceWidth;
	private int paddingHeight;
	private int logoWidth, logoHeight;
	private int buttonWidth, buttonHeight;
	private int emergencyWidth, emergencyHeight;

	public LayoutPicxelCalculate(int width, int height, Context context) {
		this(width, height, context, 2);
	}

	/**
	 * @param buttonRows
	 *            rows of image buttons: 2 in the full version, 1 in the lite one
	 */
	protected LayoutPicxelCalculate(int width, int height, Context context, int buttonRows) {
		deviceWidth = width;
		int imageRows = buttonRows + 1;
		int textLine = Math.round(TEXT_LINE_DP * context.getResources().getDisplayMetrics().density);
		int freeHeight = height - imageRows * textLine;

		// Five paddings of 3% and a logo of 12% of the free height; the image rows share the rest.
		paddingHeight = freeHeight * 3 / 100;
		logoHeight = freeHeight * 12 / 100;
		// The logo is 10:3, HomeActivity narrows it to the screen.
		logoWidth = logoHeight * 10 / 3;

		int rowHeight = (freeHeight - 5 * paddingHeight - logoHeight) / imageRows;
		// Square buttons, two to a row
		buttonWidth = Math.min(rowHeight, width * 2 / 5);
		buttonHeight = buttonWidth;
		emergencyHeight = rowHeight;
		emergencyWidth = Math.min(rowHeight * 3 / 2, width * 4 / 5);
	}

	public int getDeviceWidth() {
		return deviceWidth;
	}

	public int getTopPaddingHeight() {
		return paddingHeight;
	}

	public int getPaddingHeight_L_E() {
		return paddingHeight;
	}

	public int getPaddingHeight_E_j() {
		return paddingHeight;
	}

	public int getPaddingHeight_J_E() {
		return paddingHeight;
	}

	public int getBottomPaddingHeight() {
		return paddingHeight;
	}

	public int getLogoWidth() {
		return logoWidth;
	}

	public int getLogoHeight() {
		return logoHeight;
	}

	public int getButtontWidth() {
		return buttonWidth;
	}

	public int getButtontHeight() {
		return buttonHeight;
	}

	public int getEmergencyWidth() {
		return emergencyWidth;
	}

	public int getEmergencyHeight() {
		return emergencyHeight;
	}
}
