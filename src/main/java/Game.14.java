/*
 * A game screen that draws a centred option menu and keeps two int arrays and some role settings
 * in MIDP record stores. drawOptionPanel sizes the panel from the number of option and label
 * lines, then draws the highlighted option with shadow text and the others in a plain colour.
 * loadData and saveData write actionCounts and then actionLimits as ints in record 1 of store
 * "cd". Both arrays must already be allocated, and have the same lengths on load as on save.
 * loadRoleSettings restores the static role fields from record 1 of store "sms".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Game extends Canvas implements Runnable {
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	private static int tickCounter = 0;
	private String[] labels2 = null;
	static boolean backPressed = false;
	static boolean upPressed = false;
	public static Image[] uiImages = null;
	static int loopCount = 1;
	static int roleId = 1;
	static boolean isAlert = false;
	static boolean isWarned = false;
	static boolean altPose = false;
	int[] actionCounts;
	int[] actionLimits;

	// panelWidth is the number of options drawn, panelHeight the index of the highlighted one
	private static void drawOptionPanel(Graphics g, int panelWidth, int panelHeight, String[] label, String[][] buttons){
		int i;
		// Each option takes a 50-pixel slot. Label lines take 25 each plus a 10 margin. For
		// example, with 3 buttons and 2 label lines the height is 150 + 60 = 210, and on a
		// 320-high screen btnY = 160 - 105 + 5 = 60.
		int optHeight = (25 * buttons.length << 1);		// 50 * buttons.length
		int lblHeight = 10;
		if(label != null)
			lblHeight = label.length * 25 + 10;
		int btnHeight = (int)(optHeight + lblHeight);	// 总高度
		int btnY = screenHeight / 2 - btnHeight / 2 + 5;

		// The panel is 176 wide and centred; the divider below the label runs from 10 pixels
		// inside each edge.
		drawColoredPanel(g, uiImages, screenWidth / 2 - 176 / 2, screenHeight / 2 - btnHeight / 2, 176, btnHeight, 14668671);
		if(label != null){
			g.setColor(0);
			for (i = 0; i < label.length; i++)
				g.drawString(label[i], screenWidth / 2, btnY + i * GraphicsUtil.lineSpacing, 17);
			g.drawLine(-88 + (screenWidth / 2) + 10, btnY + label.length * GraphicsUtil.lineSpacing + 3, 88 + (screenWidth / 2) - 10,
					btnY + label.length * GraphicsUtil.lineSpacing + 3);
			// Option i starts 50*i below btnY, pushed down by the label block. The highlighted one
			// is drawn first, and the loop below skips it so it is not drawn twice.
			for (i = 0; i < buttons[panelHeight].length; i++) {
				GraphicsUtil.drawShadowText(g, buttons[panelHeight][i], screenWidth / 2, btnY + (panelHeight << 1) * 25 + i * GraphicsUtil.lineSpacing
						+ label.length * 25, 6368602, 6736367, 17);
			}
			for (i = 0; i < panelWidth; i++)
				if (panelHeight != i) {
					g.setColor(7361600);
					for (int j = 0; j < buttons[i].length; j++)
						g.drawString(buttons[i][j], screenWidth / 2, btnY + (i << 1) * 25 + GraphicsUtil.lineSpacing * j + label.length * 25, 17);
				}
		}else{
			// With no label, options are shifted down half a line to make up for the missing label
			// block.
			for (i = 0; i < buttons[panelHeight].length; i++) {
				GraphicsUtil.drawShadowText(g, buttons[panelHeight][i], screenWidth / 2, btnY + (panelHeight << 1) * 25 + i * GraphicsUtil.lineSpacing
						+ (GraphicsUtil.lineSpacing / 2), 6368602, 6736367, 17);
			}

			for (i = 0; i < panelWidth; i++)
				if (panelHeight != i) {
					g.setColor(7361600);
					for (int j = 0; j < buttons[i].length; j++)
						g.drawString(buttons[i][j], screenWidth / 2, btnY + (i << 1) * 25 + GraphicsUtil.lineSpacing * j + (GraphicsUtil.lineSpacing / 2), 17);
				}
		}

	}

	public final void loadData(){
		try {
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;
			RecordStore rs = RecordStore.openRecordStore("cd", true);
			// Opening with true creates the store if needed, so on first run it is empty and the
			// arrays keep their current values.
			if (rs.getNumRecords() > 0) {
				bais = new ByteArrayInputStream(rs.getRecord(1));
				dis = new DataInputStream(bais);
				// The read order must match saveData: all actionCounts, then all actionLimits.
				for (int i = 0; i < actionCounts.length; i++)
					actionCounts[i] = dis.readInt();

				for (int i = 0; i < actionLimits.length; i++)
					actionLimits[i] = dis.readInt();

				dis.close();
				bais.close();
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("Can't load  cd");
		}
	}

	public final void saveData(){
		try {
			RecordStore rs = RecordStore.openRecordStore("cd", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int i = 0; i < actionCounts.length; i++)
				dos.writeInt(actionCounts[i]);
			for (int i = 0; i < actionLimits.length; i++)
				dos.writeInt(actionLimits[i]);
			byte[] buf = baos.toByteArray();
			// A new store has no records, so addRecord creates record 1; after that setRecord
			// overwrites it.
			if (rs.getNumRecords() > 0)
				rs.setRecord(1, buf, 0, buf.length);
			else
				rs.addRecord(buf, 0, buf.length);
			dos.close();
			baos.close();
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("Can't save  cd");
		}
	}

	public static void loadRoleSettings() {
		try {
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;
			RecordStore rs = RecordStore.openRecordStore("sms", true);
			if (rs.getNumRecords() > 0) {
				bais = new ByteArrayInputStream(rs.getRecord(1));
				dis = new DataInputStream(bais);
				// The order is fixed as roleId, loopCount, isAlert, isWarned, altPose. With an
				// empty store the field initialisers remain.
				roleId = dis.readInt();
				loopCount = dis.readInt();
				isAlert=dis.readBoolean();
				isWarned=dis.readBoolean();
				altPose=dis.readBoolean();
				dis.close();
				bais.close();
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("Can't load Role RMS");
		}
	}

}
