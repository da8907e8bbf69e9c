package com.sonyericsson.audiopostcard.view;

import com.nokia.mid.ui.DeviceControl;
import com.sonyericsson.audiopostcard.model.ModelInterface;
import com.sonyericsson.audiopostcard.model.ModelListenerInterface;
import com.sonyericsson.audiopostcard.util.Configuration;
import com.sonyericsson.audiopostcard.util.TextManager;
import com.sonyericsson.ui.TextId;
import com.sonyericsson.ui.UIAlert;
import com.sonyericsson.ui.UIIcon;
import com.sonyericsson.ui.UIList;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VideoControl;

/**
 * Class representing the joined canvas for all views.
 * Reads its state from a {@link ModelInterface}.
 */
public class LayeredCanvas extends Canvas implements ModelListenerInterface {

    private KeySetInterface keySetManager;

    private ViewEventInterface viewEventManager;

    private ModelInterface model;

    /** The width of the screen */
    private int screenWidth;
    /** The height of the screen */
    private int screenHeight;

    /**
     * Semi-transparent pixel row drawn as background of the status bar
     * when a status bar message is shown.
     */
    private int statusBarBackgroundData[]; 

    /** The canvas panel image */
    private Image backgroundPanel;
    /** The arrow images */
    private Image leftArrowIcon;
    private Image rightArrowIcon;
    
    /**
     * Icons for the self timer and the night mode.
     */
    private Image selfTimerIcon;
    private Image nightModeIcon;
    
    /** Softkeys (SK) and canvas list flags */
    private boolean softkeysVisible = false;
    private boolean cameraListVisible = false;
    /** Alert flag */
    private boolean alertVisible = false;
    /** Camera Canvas condition: Only progress bar is updated */
    private boolean paintOnlyProgressBar = false;
    /** The upper left coordinates of the canvas area to repaint */
    private int progressBar_X;
    private int progressBar_Y; 
    /** The width of the canvas area to repaint */
    private int progressBar_Width;
    /** The height of the canvas area to repaint */
    private int progressBar_Height;
    
    /** List and the commands it contains */
    private UIList cameraList = null;
    private int cameraListCommands[] = null;
    
    /**
     * The currently active softkeys. Registered here in order to
     * remove them if they need to be changed.
     */
    private int currentSoftkeys[] = null;
    
    /**
     * Indicator whether the wait screen is active or not.
     * Upon change the Canvas is re-painted.
     */
    private boolean snapshotWaitScreenActive = false;
    
    /** Lock object needed to avoid paint when calc ongoing and vice versa. */
    private Object paintLock = null;
    
    private int alertCommands[];
	private String alertQuestion;
	private String alertMessage;
	
	private boolean setUpVideo = true;
    
    /** Alert dialog */
    UIAlert dialog;

    /**
     * Constructor class.
     *
     * @param viewEventManager  the upper layer manager. This class is
     * responsible to handle view events coming from this canvas;
     * contains e.g. view switch and exit request routines.
     *
     * @param keySetManager     the key manager, responsible to translate
     * raw key events to the commands.
     *
     * @param model     the model of the app.
     */
    public LayeredCanvas(final ViewEventInterface viewEventManager,
    					 final KeySetInterface keySetManager,
                         final ModelInterface model) {
        super();
        
        this.paintLock = new Object();
        
        this.keySetManager = keySetManager;
        this.viewEventManager = viewEventManager;
        this.model = model;
        
        screenWidth = getWidth();
        screenHeight = getHeight();
    }
    
    /**
     * Method which is called by the model, when the state of the model is
     * changed.
     */
    public void modelUpdate() {

        // Reads model state under the same lock as paint, so a paint never sees half-updated
        // fields. Any Throwable from the model is swallowed, so a repaint is still requested.
        synchronized(paintLock) {
 
        	try {
                
                // get the state from the model
                getState();

            } catch (Throwable t) {

            }
        }

        // The bounds are the ones drawStatusBar stored on its last paint. Before any status bar
        // paint they are 0, so the repaint covers an empty area.
        if (paintOnlyProgressBar) {
            repaint(
                progressBar_X,
                progressBar_Y,
                progressBar_Width,
                progressBar_Height);
        } else {
            repaint();
        }
    }
    
    /**
     * Tries to register the video component; first try checks if the phone
     * supports overlays. If it does not, the default method overwriting
     * graphic elements is used.
     */
    private void registerVideoComponent(VideoControl videoControl) {
        // overlay flag, passed in the bits above the display mode
        int overlay = 1;
    	// overlay << 8 gives 256, which is ORed into the mode. If that combined mode is rejected,
    	// the plain direct-video mode is tried. IllegalStateException is ignored on both attempts.
    	try {
     			videoControl.initDisplayMode(
                            VideoControl.USE_DIRECT_VIDEO |
                            overlay << 8, this);

    	} catch(IllegalArgumentException e) {

    	    try {
        		videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,
        				this);

         	} catch (IllegalStateException e2) {
     			
         	}
    		
    	} catch (IllegalStateException e) {
    
    	}
    }
        
    /**
     * Method to get the information from the gui-model and update the view.
     */
    private void getState() {

        // do we only need to paint the progress bar?
        paintOnlyProgressBar = model.updateSmallAreaOnly();

        // is VideoControl updated?
        if (model.isVideoControlUpdated()) {
            registerVideoComponent(model.getVideoControl());

        }

        // do we need to maximize?
        if (model.isMaximizeRequested()) {
            maximize();
        }

        // do we need to minimize?
        if (model.isMinimizeRequested()) {
            minimize();
        }

        // check if the panel is set
        if (model.isPanelVisible()) {
            // Images load lazily once and stay cached while hidden. Only initialize drops them,
            // and they reload on the next update.
            if (backgroundPanel == null) {
                getBackgroundPanel();
            }
        }

        // check if the arrows are set
        if (model.areArrowsVisible()) {
            if (leftArrowIcon == null) {
                leftArrowIcon = UIIcon.createUIIcon(Configuration.ICON_LEFT_ARROW);
            }
            if (rightArrowIcon == null) {
                rightArrowIcon = UIIcon.createUIIcon(Configuration.ICON_RIGHT_ARROW);
            }
        }
        
        // night mode icon
        if (model.isNightModeIconVisible()) {
            
            if (nightModeIcon == null) {
                nightModeIcon = UIIcon.createUIIcon(Configuration.ICON_NIGHTMODE);
            }
            
        }

        // self timer icon
        if (model.isSelfTimerIconVisible()) {
            
            if (selfTimerIcon == null) {
                selfTimerIcon = UIIcon.createUIIcon(Configuration.ICON_TIMER);
            }
            
        }
        
        // Softkeys, list, dialog and alert are handled before the wait screen, which switches full
        // screen mode last.
        updateSoftkeys();
        updateCameraList();
        // Runs on every model update while the flag is set. Each call builds a new dialog and
        // requests a view switch.
        if (model.isDialogVisible()) {
            showDialog();
        }
        updateAlert();
        
        // should we set the backlight on?
        if (model.isBacklightVisible()) {
            // Nokia DeviceControl: light 0 set to level 100, the top of its 0 to 100 range. This
            // is repeated on each update while requested.
            DeviceControl.setLights(0, 100);
        }
        
        // Uses the full screen, so needs to be set when the wait screen
        // is to be shown
        updateSnapshotWaitScreen();
    }
    
    /**
     * - Starts showing camera list if not already active.
     * - Updates the camera list if active.
     * - Hides it if no longer needed.
     */
    private void updateCameraList() {
        
        // do we need to show a list?
        if (model.isCameraListVisible()) {

            // is the list already visible?
            if (!cameraListVisible) { 
                
                showCameraList();
                
            } else { 
                
                modifyCameraList();
            }
            
        } else {

            // is the list visible? if it is then hide it
            if (cameraListVisible) {
                // hideCameraList only switches views, so the flag is cleared here.
                hideCameraList();
                cameraListVisible = false;
            } 
        }
    
    }

    /**
     * Creates the camera list with current options and commands and shows
     * it if not already active.
     */
    private void showCameraList() {
        
        // is the list already visible?
        if (!cameraListVisible) {
            
            String title = model.getCameraListTitle();
            // Kept so modifyCameraList can diff the next command set against it.
            cameraListCommands = model.getCameraListCommands();
            int selectedOption = model.getCameraListSelectedOption();
            int options[] = model.getCameraListOptions();
            
            cameraList = new UIList(title, Choice.EXCLUSIVE);
            for (int i = 0; i < options.length; i++) {
                cameraList.append(TextId.getString(options[i]), null);
            }
            // selectedOption must be a valid index into the options just appended.
            cameraList.setSelectedIndex(selectedOption, true);
            
            for (int i=0; i<cameraListCommands.length; i++) {
                cameraList.addCommand(
                    keySetManager.translateKeyToCommand(
                            cameraListCommands[i]));
            }

            cameraList.setCommandListener(
                    viewEventManager.getCommandListener());
 
            cameraList.setListStateListener(
                    viewEventManager.getUIListStateChangedListener());
            cameraList.setListHighlightListener(
                    viewEventManager.getUIListHighlightChangedListener());

            // The list replaces this canvas on screen. Later model updates still reach this canvas
            // as listener.
            viewEventManager.requestViewSwitch(cameraList);
            
            cameraListVisible = true;
        }
    }

    /**
     * Compare current commands against commands to use in updated list
     * and remove or add the differing ones.
     */
    private void modifyCameraList() {
        int newCameraListCommands[] = model.getCameraListCommands();
        
        // getCameraListKeys(a, b) returns the values of b that are not in a. With current {0, 8}
        // and new {8, 9}, 0 is removed, 9 is added and 8 stays. Title, options and selection are
        // not refreshed here.
        int[] keysToRemove = getCameraListKeys(
                newCameraListCommands, cameraListCommands);
        int[] keysToAdd = getCameraListKeys(
                cameraListCommands, newCameraListCommands);
        
        // remove old commands
        for (int i=0; i<keysToRemove.length; i++) {
            cameraList.removeCommand(
                keySetManager.translateKeyToCommand(keysToRemove[i]));
        }
        
        // add new commands
        for (int i=0; i<keysToAdd.length; i++) {
            cameraList.addCommand(
                    keySetManager.translateKeyToCommand(
                            keysToAdd[i]));
        }
        
        // Stored so the next update diffs against what the list now holds.
        cameraListCommands = newCameraListCommands;
        
    }
    
    /**
     * Hides the camera list currently active by switching back to this
     * canvas.
     */
    private void hideCameraList() {

            viewEventManager.requestViewSwitch(this);
    }

    /**
     * Starts setting the softkeys if they are required
     * but not yet set.
     * Removes all current softkeys if they are not required
     * but currently active.
     */
    private void updateSoftkeys() {
        
        // first check if the softkeys should be set
        if (model.areSoftkeysVisible()) {

            // is the key-set already visible?
            if (!softkeysVisible) {
                // Softkeys are added once per visible period. A different set from the model is
                // only picked up after they are hidden and shown again. If the model gives null,
                // softkeysVisible stays false and the next update retries.
                try {
                    addKeys(model.getSoftkeys());
                } catch (IllegalArgumentException e) {
                    // no softkeys provided by the model
                }
            }
        } else {

            // is the key-set visible?
            if (softkeysVisible) {
                removeCurrentKeys();
                softkeysVisible = false;
            }
        }
    }

    /**
     * Shows a dialog with the model's message, optionally with an icon,
     * using the timeout mode given by the model.
     */
    private void showDialog() {

        Image dialogIcon = model.getDialogIcon();
        String[] dialogMessage = model.getDialogMessage();
        int dialogTimeoutMs = model.getDialogTimeoutMs();
        int dialogTimeoutMode = model.getDialogTimeoutMode();
        
        // Feedback to be shown is stored as an icon optionally with text.
        if (dialogIcon != null) {

            /*
             * Determine if and how to display feedback with icon.
             */
            if(ModelInterface.DIALOG_MODE_TIMEOUT_NONE == dialogTimeoutMode) {
                // Mode 2 shows the dialog until dismissed. Mode 0 uses a timeout estimated from
                // the text. Mode 1 uses the model's own milliseconds.
                showDialog(dialogMessage, dialogIcon, false);
            } else if (ModelInterface.DIALOG_MODE_TIMEOUT_AUTO == dialogTimeoutMode) {
                showDialog(dialogMessage, dialogIcon, true);
            } else if (ModelInterface.DIALOG_MODE_TIMEOUT_MANUAL == dialogTimeoutMode) {
                showDialog(dialogMessage, dialogIcon, dialogTimeoutMs);
            }


        } else {

            /*
             * Determine if and how to display text-only feedback.
             */
            if (ModelInterface.DIALOG_MODE_TIMEOUT_AUTO == dialogTimeoutMode) {
                // Without an icon only modes 0 and 2 show anything; mode 1 shows nothing.
                showDialogInfo(dialogMessage, true);
            } else if(ModelInterface.DIALOG_MODE_TIMEOUT_NONE == dialogTimeoutMode) {
                showDialogInfo(dialogMessage, false);
            }

        }
        
    }
    
    /**
     * Update alert: start (show) / stop (hide) / changes in dialog.
     * 
     * Assumes there is only one alert being handled at a time.
     */
    private void updateAlert() {
        
        // Runs on every update while the model shows an alert. The dialog is rebuilt only when its
        // content differs, but the view switch is requested each time.
        if (model.isAlertVisible()) {
            showAlert();
            alertVisible = true;
        } else {
            
            if (alertVisible) {
                hideAlert();
                alertVisible = false;
            }
        }

    }

    private void showAlert() {
        
        boolean updateDialog = false;
        int alertCommandsModel[] = model.getAlertCommands();
        String alertQuestionModel = model.getAlertTextQuestion();
        String alertMessageModel = model.getAlertTextMessage();

        // The first alert always builds a dialog, because nothing is stored yet. A command set of
        // another size also rebuilds it, so a removed command is not kept.
        if (alertCommands == null || alertCommands.length != alertCommandsModel.length) {
            updateDialog = true;
        }
        // Rebuild if any command in the model's list is missing from the stored commands.
        for (int i=0; i<alertCommandsModel.length && !updateDialog; i++) {
            if (!containsInList(alertCommandsModel[i], alertCommands)) {
                updateDialog = true;
            }
        }
		if (updateDialog ||
				!alertQuestionModel.equals(alertQuestion) ||
				!alertMessageModel.equals(alertMessage)) {
            
			// The question follows the message after a blank line. Message "File" with question
			// "Delete?" becomes "File\n\nDelete?". The model's message alone is stored below.
			String dialogText = alertMessageModel;
			if(alertQuestionModel.length() > 0) {
            	dialogText = alertMessageModel + "\n\n" +
            							alertQuestionModel;
            }
            dialog = new UIAlert(dialogText, 4);
			
			for (int i=0; i<alertCommandsModel.length; i++) {
	            dialog.addCommand(
	                keySetManager.translateKeyToCommand(alertCommandsModel[i]));
	        }
			
			dialog.setCommandListener(
                    viewEventManager.getCommandListener());

            viewEventManager.requestViewSwitch(dialog);
        } else {
            // Unchanged content re-shows the dialog instance built earlier.
            viewEventManager.requestViewSwitch(dialog);
        }
        alertCommands = alertCommandsModel;
        alertQuestion = alertQuestionModel;
        alertMessage = alertMessageModel;
    }
    
    /**
     * Hide the current alert by switching back to this canvas.
     */
    private void hideAlert() {
        viewEventManager.requestViewSwitch(this);
    }

    /**
     * Switches full screen mode on when the wait screen is to be shown and
     * off when it is to be hidden.
     * Nothing is done if no change.
     */
    private void updateSnapshotWaitScreen() {

        // Acts only on a change, so full screen mode is not set again on every update.
        if (model.isSnapshotWaitScreenVisible() !=
                snapshotWaitScreenActive) {
            if (snapshotWaitScreenActive) {
                setFullScreenMode(false);
                snapshotWaitScreenActive = false;
            } else {
                setFullScreenMode(true);
                snapshotWaitScreenActive = true;
            }                 
        }
    }

    /**
     * Remove all the current keys.
     */
    private void removeCurrentKeys() {
        if (currentSoftkeys != null) {
            // Commands that do not translate are skipped. currentSoftkeys is kept; initialize
            // clears it.
            for (int i = currentSoftkeys.length - 1; i >= 0; i--) {
                Command tmpCommand =
                        keySetManager.translateKeyToCommand(
                                                    currentSoftkeys[i]);
                if (tmpCommand != null) {
                    removeCommand(tmpCommand);
                }
            }
        }
        softkeysVisible = false;
    }
    
    /**
     * Add keys.
     * 
     * @param keys
     *            input argument
     */
    private void addKeys(final int[] keys) throws IllegalArgumentException {

        // updateSoftkeys catches this and leaves softkeysVisible false.
        if (keys == null) {
            throw new IllegalArgumentException();
        }
        
        // The keys are copied, so later changes to the model's array do not affect removal. An
        // empty array still marks the softkeys visible, with no commands added.
        currentSoftkeys = new int[keys.length];
        
        for (int i = 0; i < keys.length; i++) {
            currentSoftkeys[i] = keys[i];
            final Command tmpCommand =
                    keySetManager.translateKeyToCommand(keys[i]);
            if (tmpCommand != null) {
                addCommand(tmpCommand);
            }
        }
        
        softkeysVisible = true;
    }

    /**
     * Initializes the view and all its instances.
     */
    public void initialize() {

        backgroundPanel = null;
                
        leftArrowIcon = null;
        rightArrowIcon = null;
        selfTimerIcon = null;
        nightModeIcon = null;

        softkeysVisible = false;
        cameraListVisible = false;
        alertVisible = false;
        paintOnlyProgressBar = false;
        progressBar_X = 0;
        progressBar_Y = 0;
        progressBar_Width = 0;
        progressBar_Height = 0;
        
        cameraList = null;
        cameraListCommands = null;
        
        // The row must be at least screenWidth long, because drawStatusBar draws that many pixels
        // from it with a scan length of 0.
        statusBarBackgroundData = new int[screenWidth];
        for (int i = 0; i < screenWidth; i++) {
            
            // Semi-transparent black: alpha 0x70 in the upper 8 bits.
            statusBarBackgroundData[i] = 0x00000000 | Configuration.STATUS_BAR_OVERLAY_LEVEL;
        }
        
        // Must run before currentSoftkeys is nulled, or the old commands stay on the canvas.
        removeCurrentKeys();
        currentSoftkeys = null;
        
    }

    /**
     * Requests that no view is shown.
     */
    private void minimize() {
        viewEventManager.requestViewSwitch(null);
    }

    /**
     * Requests that this canvas is shown.
     */
    private void maximize() {
        viewEventManager.requestViewSwitch(this);
    }

    /**
     * Initializes the Image backgroundPanel to the panel found in the
     * native icons of the platform.
     */
    private void getBackgroundPanel() {

        if (backgroundPanel == null) {
            backgroundPanel = UIIcon.createUIIcon(Configuration.ICON_BACKGROUND);
        }
    }

    /**
     * Shows a dialog with the given message and icon. With a timeout the
     * timeout is estimated from the text; if exit after dialog is enabled
     * the dialog is shown and exit is requested once the timeout has passed.
     *
     * @param dialogMessage  The message to display, one or more text rows.
     * @param dialogIcon     The icon to display next to the text, applicable
     *                       if non-null.
     * @param continuousFeedback  <code>true</code> to use a timeout estimated
     *                       from the text, <code>false</code> to show the
     *                       dialog until dismissed.
     */
    private void showDialog(String[] dialogMessage, Image dialogIcon,
            boolean continuousFeedback) {
        
        // A timeout in ms or Alert.FOREVER.
        int timeoutMs;
        
        if (continuousFeedback) {
            
            /*
             * Timeout based on the number of text rows; an icon counts as
             * one extra row.
             */
            
            if(dialogIcon != null) {
                timeoutMs = getTimeoutMsForText(dialogMessage, true);
            } else {
                timeoutMs = getTimeoutMsForText(dialogMessage, false);
            }
            
        } else {

            /*
             * All other feedback is shown until dismissed. No auto exit.
             */
            timeoutMs = Alert.FOREVER;
        }

        // The dialog is given an effectively endless timeout. The calling thread then waits for
        // the estimated time and requests exit.
        if (continuousFeedback && model.isExitAfterDialogEnabled()) {
            // Show the dialog and request exit after the timeout.
            showDialog(dialogMessage, dialogIcon, Integer.MAX_VALUE);
            requestExitAfterTimeout(timeoutMs);
            
        } else {
            showDialog(dialogMessage, dialogIcon, timeoutMs);
        }
    }
    
    /**
     * Called if there is a feedback text and/or icon to be shown in a dialog.
     *
     * @param dialogMessage  Array with information to be shown as text in
     *                       the dialog.
     * @param dialogIcon     Image object to use as icon in the dialog.
     * @param timeoutMs      Time in ms the dialog is shown, or
     *                       Alert.FOREVER to show it until dismissed.
     */
    private void showDialog(String[] dialogMessage, Image dialogIcon, int
            timeoutMs) {
        // dialogMessage must be non-null with at least one row. Rows are joined with "\n", so
        // {"A", "B"} becomes "A\nB".
        String messageText = dialogMessage[0];
        for (int i = 1; i < dialogMessage.length; i++) {
            messageText += ("\n" + dialogMessage[i]);
        }
        UIAlert dialog = new UIAlert(messageText, null, 4);
        dialog.setImage(dialogIcon);                                     
        dialog.setTimeout(timeoutMs);
        // A rejected view switch is ignored and no dialog is shown.
        try {
            viewEventManager.requestViewSwitch(dialog);
        } catch (IllegalArgumentException iae) {
            // Nothing to be done.
        }
    }
    
    /**
     * Shows a text-only info dialog. With a timeout the timeout is
     * estimated from the text, otherwise the dialog is shown until
     * dismissed.
     */
    private void showDialogInfo(String[] dialogMessage, boolean
            continuousFeedback) {
        
        // Same joining rule as showDialog: at least one row, separated by "\n".
        String messageText = dialogMessage[0];
        for (int i = 1; i < dialogMessage.length; i++) {
            messageText += ("\n" + dialogMessage[i]);
        }
        UIAlert dialog = new UIAlert(messageText, AlertType.INFO, 4);

        int timeoutValue;
        if (continuousFeedback) {
            timeoutValue = getTimeoutMsForText(dialogMessage, false);
        } else {
            // Dialog is shown until the user dismisses it.
            timeoutValue = Alert.FOREVER;
        }
        dialog.setTimeout(timeoutValue);
        try {
            viewEventManager.requestViewSwitch(dialog);
        } catch (IllegalArgumentException iae) {
            // Nothing to be done.
        }
    }
    
    /** 
     * Paints either the wait screen or the canvas. On the first paint the
     * display screen for the video is set up.
     */
    protected void paint(final Graphics gf) {

        // Same lock as modelUpdate, so drawing never interleaves with a state update.
        synchronized(paintLock) {
        
            try {

                if (snapshotWaitScreenActive) {
                    drawWaitScreen(gf);
                } else {
                    drawCanvas(gf);
                }

                // The flag is cleared only after drawing succeeds. If drawing throws, display
                // setup is retried on the next paint.
                if(setUpVideo) {
                    viewEventManager.setUpDisplayScreen();
                    setUpVideo = false;
                }

            } catch (Throwable t) {

            }
        }
    }
    
    /**
     * Shows grey background and text (but not status bar painting) if such
     * is available.
     */
    private void drawWaitScreen(Graphics gf) {
        
        // Grey fill covers the full canvas, which is full screen while the wait screen is active.
        gf.setColor(Configuration.BACKGROUND_COLOR_R, Configuration.BACKGROUND_COLOR_G,
                Configuration.BACKGROUND_COLOR_B);
        gf.fillRect(0, 0, getWidth(), getHeight());
        
        if (model.isTextVisible()) {
            
            String textToShow[] = model.getTextMessage();

            if (textToShow != null) {
                
                if (model.isTextIconVisible()) {

                    // for text and icon
                    Image icon = model.getTextIcon();
                    drawText(textToShow, icon, gf);

                } else {

                    // text only, without icon
                    drawText(textToShow, null, gf);
                }

            }
        }
    }
    
    /**
     * Draws the panels, icons, snapshot, small frame, status bar, text and
     * arrows.
     * 
     * @param gf
     *            the Graphics
     */
    private void drawCanvas(Graphics gf) {

        // get all background images from the model
        Image snapshotImage = model.getSnapshot();
        Image recordedFrameImage = model.getSmallFrame();

        // White plain font is the default for anything drawn below that does not set its own
        // color.
        final Font f = Font.getFont(Font.STYLE_PLAIN);
        gf.setColor(0xFFFFFF);
        gf.setFont(f);

        if (model.isPanelVisible()) {
            // not fullscreen i.e we need to paint the background first
            if (backgroundPanel != null) {
                gf.drawImage(backgroundPanel, Configuration.POSITION_PANEL_BACKGROUND_X,
                        Configuration.POSITION_PANEL_BACKGROUND_Y, Graphics.TOP | Graphics.LEFT);
            }

            // With the panel, only a 4 px strip from y 37 to 41 is filled. Without it the whole
            // top band from 0 to 41 is grey.
            gf.setColor(Configuration.BACKGROUND_COLOR_R, Configuration.BACKGROUND_COLOR_G,
                    Configuration.BACKGROUND_COLOR_B);
            gf.fillRect(0, Configuration.SIZE_PANEL_BACKGROUND_HEIGHT, screenWidth, 4);
            
        } else {
            
            gf.setColor(Configuration.BACKGROUND_COLOR_R, Configuration.BACKGROUND_COLOR_G,
                    Configuration.BACKGROUND_COLOR_B);
            gf.fillRect(0, 0, screenWidth, Configuration.POSITION_WINDOW_TOP_Y);
        }
        
        if(model.isVideoPanelVisible()) {
            
            gf.setColor(Configuration.BACKGROUND_COLOR_R, Configuration.BACKGROUND_COLOR_G,
                    Configuration.BACKGROUND_COLOR_B);
            // The video area is 240 x 180 from y 41 to 221. The hard-coded sizes assume a 240 px
            // wide screen, as the arrow at x 236 does.
            gf.fillRect(Configuration.POSITION_WINDOW_LEFT_X, Configuration.POSITION_WINDOW_TOP_Y,
                    Configuration.WINDOW_RESOLUTION_WIDTH, Configuration.WINDOW_RESOLUTION_HEIGHT);
        }
        
        // Area below the video part of the screen.
        gf.setColor(Configuration.BACKGROUND_COLOR_R, Configuration.BACKGROUND_COLOR_G,
                Configuration.BACKGROUND_COLOR_B);
        gf.fillRect(0,
                221,
                screenWidth,
                screenHeight-221);
        
        if(model.isNightModeIconVisible() &&
           (nightModeIcon != null)) {
            // Icons sit at y 241, inside the grey area below 221.
            gf.drawImage(nightModeIcon,
                    Configuration.POSITION_NIGHTMODE_ICON_X,
                    Configuration.POSITION_NIGHTMODE_ICON_Y,
                    Graphics.TOP | Graphics.LEFT); 
        }
        
        if(model.isSelfTimerIconVisible() &&
           (selfTimerIcon != null)) {
            gf.drawImage(selfTimerIcon,
                    Configuration.POSITION_TIMER_ICON_X,
                    Configuration.POSITION_TIMER_ICON_Y,
                    Graphics.TOP | Graphics.LEFT);
        }

        if (snapshotImage != null) {
            gf.drawImage(snapshotImage, Configuration.POSITION_WINDOW_LEFT_X,
                    Configuration.POSITION_WINDOW_TOP_Y, Graphics.TOP | Graphics.LEFT);
        }

        // Drawn after the snapshot at the same origin, so the small frame covers it.
        if (recordedFrameImage != null) {
            gf.drawImage(recordedFrameImage, Configuration.POSITION_WINDOW_LEFT_X,
                    Configuration.POSITION_WINDOW_TOP_Y, Graphics.TOP | Graphics.LEFT);
        }

        // The status bar, text and arrows are drawn last so they lie on top of the images.
        if (model.isStatusBarVisible()) {
            drawStatusBar(gf);
        }

        if (model.isTextVisible()) {

            String textToShow[] = model.getTextMessage();

            if (textToShow != null) {

                if (model.isTextIconVisible()) {

                    // for text and icon
                    Image icon = model.getTextIcon();
                    drawText(textToShow, icon, gf);

                } else {

                    // text only, without icon
                    drawText(textToShow, null, gf);
                }

            }
        }

        if (model.areArrowsVisible()) {
            if (leftArrowIcon != null) {
                gf.drawImage(leftArrowIcon, Configuration.POSITION_LEFT_ARROW_X,
                        Configuration.POSITION_LEFT_ARROW_Y, Graphics.TOP | Graphics.LEFT);
            }
            if (rightArrowIcon != null) {
                gf.drawImage(rightArrowIcon, 236, 114, Graphics.TOP
                        | Graphics.RIGHT);
            }
        }
    }
    
    /**
     * Draws the status bar with progress information.
     */
    private void drawStatusBar(Graphics gf) {

        try {

            final Font f = Font.getFont(Font.STYLE_PLAIN);
            gf.setFont(f);
            final int fontHeight = f.getHeight();
            final int widthOfDirtyRect = screenWidth;
            // With screenWidth 240 the bar is 232 px, and its border spans x 4 to 236.
            final int progressBarLength =
                ((screenWidth) - 8);
            final String time = model.getStatusBarTextTime();
            long progressInPercent = model.getStatusBarProgressInPercent();
            // Clamped to 0 to 100 so the fill never leaves the border.
            if (progressInPercent < 0) {
                progressInPercent = 0;
            }
            if (progressInPercent > 100) {
                progressInPercent = 100;
            }

            final String message = model.getStatusBarMessage();

            // Paint semi-transparent background below the status bar.
            if (message != null) {
            // A scan length of 0 repeats the single row for all 69 lines, from y 197 to 266. The
            // alpha is applied because processAlpha is true.
            gf.drawRGB(statusBarBackgroundData,
                    0,
                    0,
                    Configuration.POSITION_DIALOG_TOP_LEFT_X,
                    Configuration.POSITION_DIALOG_TOP_LEFT_Y,
                    widthOfDirtyRect,
                    Configuration.DIALOG_HEIGHT,
                    true);
            }
            
            gf.setColor(0xFFFFFF);

            // The message row is at 203, the time row one font height lower, and the bar border
            // another font height below that.
            int rowTime = 203;

            if (message != null) {
                gf.drawString(message, widthOfDirtyRect / 2, rowTime,
                    Graphics.HCENTER | Graphics.TOP);
            }

            rowTime = rowTime + fontHeight;

            if (message != null) {
                gf.drawString(time, widthOfDirtyRect / 2, rowTime,
                    Graphics.HCENTER | Graphics.TOP);
            }

            // Progress bar row indexes.
            progressBar_X = 0;
            // The repaint area runs from the time row to the screen bottom, across the full width.
            // modelUpdate uses it when only the small area changes.
            progressBar_Y = rowTime;

            progressBar_Width = widthOfDirtyRect - progressBar_X;
            rowTime = rowTime + fontHeight;

            // Draw border.          
            gf.drawRect(Configuration.STATUS_BAR_EDGE_SPACE, rowTime, progressBarLength,
                    Configuration.STATUS_BAR_HEIGHT);

            // Fill inside border.
            rowTime++;

            // At 50% on a 240 px screen the fill is (231 * 50) / 100 = 115 px, starting at x 5.
            // The black remainder starts at x 121 and is 115 px wide, ending at 236. At 100% the
            // black width is -1, so nothing is drawn.
            final int progressBar =
                (int) (
                    ((progressBarLength - 1) * progressInPercent)
                        / 100);
            gf.setColor(Configuration.STATUS_BAR_FILL_COLOR_R, Configuration.STATUS_BAR_FILL_COLOR_G,
                    Configuration.STATUS_BAR_FILL_COLOR_B);
            gf.fillRect(5, rowTime, progressBar, 11);
            gf.setColor(0, 0, 0);
            gf.fillRect(5
                    + progressBar
                    + 1,
                rowTime,
                progressBarLength
                    - progressBar
                    - 2,
                11);
            progressBar_Height = screenHeight - progressBar_Y;
        } catch (ArithmeticException e) {

            // No progress bar paint if this happens.
        }
    }

    /**
     * Draws all lines of text at the bottom of the screen in white color,
     * from top to bottom, and draws the icon in front of the first row
     * if it exists.
     * 
     * @param text
     * @param icon
     * @param gf
     */
    private void drawText(String text[], Image icon, Graphics gf) {

        final int white = 0xFFFFFF;
        final Font f = Font.getFont(Font.STYLE_PLAIN);
        final int fontHeight = f.getHeight();

        // Prepare text fonts
        gf.setColor(white);
        gf.setFont(f);

        // The text is placed at the bottom of the screen.
        try {
            
            // The block ends 20 px above the bottom. With height 320, a font height of 20 and two
            // rows, the rows start at y 260 and 280.
            int row_dynYIndex = screenHeight - Configuration.BOTTOM_TEXT_ROW_SPACE - fontHeight
                    * text.length;

            // Output text from top to bottom.
            for (int i = 0; i < text.length; i++) {

                // A null row draws nothing but still takes up a line.
                if (text[i] != null) {

                    if ((i == 0) && (icon != null)) {
                        // First row: icon followed by the text, centered
                        // together.
                        int textWidth =
                            f.charsWidth(
                                text[i].toCharArray(), 0, text[i].length());
                        // The icon and text widths are centered together. The 4 px gap is not part
                        // of that width.
                        int iconAndTextWidth =
                            ((textWidth + icon.getWidth())); 
                        int leftX =
                            (screenWidth - iconAndTextWidth) / 2;

                        gf.drawImage(icon, leftX,
                                row_dynYIndex, Graphics.TOP
                                        | Graphics.LEFT);

                        gf.drawString(text[i], leftX
                                + icon.getWidth() + Configuration.ICON_TEXT_SPACE,
                            row_dynYIndex, Graphics.LEFT
                                    | Graphics.TOP);
                    } else {

                        // A null text array, or a font or drawing error, is swallowed by the
                        // catches below, and no more rows are drawn.
                        gf.drawString(text[i], screenWidth / 2,
                                row_dynYIndex, Graphics.HCENTER | Graphics.TOP);
                    }
                }
                row_dynYIndex += fontHeight;
            }
        } catch (IllegalArgumentException iae) {

        } catch (NullPointerException npe) {

        }
    }

    /**
     * Used by the platform to deliver raw key events.
     * Manages the canvas key commands: first recognize the key-code pressed,
     * then pass it to the controller.
     * 
     * @param keyCode
     *            the key code as defined in the javax.microedition.lcdui.Canvas
     */
    protected void keyPressed(final int keyCode) {
        // Up, down and volume are in the repeated-key table, so a first press and its repeats map
        // the same way. The keys in processKeys fire only on the initial press.
        processKeys(keyCode);
        processRepeatedKeys(keyCode);
    }

    private void processKeys(final int keyCode) {
        // Raw select and softkey codes are checked before the device-dependent game-action codes.
        if (KeySetInterface.KEY_CODE_SELECT == keyCode) {
            keySetManager.handleKeyPressed(KeySetInterface.SELECT_KEY);
        } else if (KeySetInterface.KEY_CODE_RIGHT_SOFTKEY == keyCode) {
            keySetManager.handleKeyPressed(KeySetInterface.RIGHT_SOFT_KEY);
        } else if (getKeyCode(Canvas.LEFT) == keyCode) {
            keySetManager.handleKeyPressed(KeySetInterface.LEFT_KEY);
        } else if (getKeyCode(Canvas.RIGHT) == keyCode) {
            keySetManager.handleKeyPressed(KeySetInterface.RIGHT_KEY);
        } else if (Canvas.KEY_NUM1 == keyCode) {
            keySetManager.handleKeyPressed(KeySetInterface.NBR_ONE_KEY);
        } else if (Canvas.KEY_NUM2 == keyCode) {
            keySetManager.handleKeyPressed(KeySetInterface.NBR_TWO_KEY);
        }
        // else ignore
    }
    
    private void processRepeatedKeys(final int keyCode) {
        if (getKeyCode(Canvas.UP) == keyCode) {
            keySetManager.handleKeyPressed(KeySetInterface.UP_KEY);
        } else if (getKeyCode(Canvas.DOWN) == keyCode) {
            keySetManager.handleKeyPressed(KeySetInterface.DOWN_KEY);
        } else if (KeySetInterface.KEY_CODE_VOLUME_UP == keyCode) {
            keySetManager.handleKeyPressed(KeySetInterface.VOLUME_UP_KEY);
        } else if (KeySetInterface.KEY_CODE_VOLUME_DOWN == keyCode) {
            keySetManager.handleKeyPressed(KeySetInterface.VOLUME_DOWN_KEY);
        }
        // else ignore
    }

    /**
     * Used by the platform to deliver repeated key events (e.g. volume keys).
     * Manages the canvas key commands: first recognize the key-code pressed,
     * then pass it to the controller.
     * 
     * @param keyCode
     *            the key code as defined in the javax.microedition.lcdui.Canvas
     */
    protected void keyRepeated(final int keyCode) {
        // Only up, down and volume react to holding a key, and only where the device delivers
        // repeat events.
        processRepeatedKeys(keyCode);
    }
    
    /**
     * Notify the canvas layer that it will be shown.
     */
    public void showNotify() {
    }

    /**
     * Notify the canvas layer that it will be hidden.
     */
    public void hideNotify() {
    }

    /**
     * Make the current thread sleep before requesting exit.
     * @param timeout Time in ms to let thread sleep before requesting exit.
     */
	private void requestExitAfterTimeout(int timeout) {
	    
	    try {
	        // Waits on paintLock, which modelUpdate holds here, so that paint and other updates run
	        // meanwhile. If interrupted, exit is still requested, just sooner.
	        synchronized (paintLock) {
	            paintLock.wait(timeout);
	        }
		} catch (final InterruptedException ie) {
		}
	    
	    viewEventManager.requestExit();
	}
	
	/**
	 * Compares two arrays and identifies which values of the new array
	 * are not available in the old array.
	 * 
	 * Should only be used inside this class as it is not really checked for
	 * input parameters not being <code>null</code>.
	 * 
	 * @param oldArray
	 * @param newArray
	 * @return New array with values found in newArray but not in oldArray
	 */
	private int[] getCameraListKeys(int[] oldArray, int[] newArray) {

		// The result grows by one element per match and keeps newArray's order. Duplicates are
		// kept, so old {1, 2} and new {2, 3, 3} give {3, 3}. Neither array may be null.
		int resultingArray[] = new int[0];
		for (int i=0; i<newArray.length; i++) {
			if (!containsInList(newArray[i], oldArray)) {
				int newResultingArray[] = new int[resultingArray.length+1];
				for (int j=0; j<resultingArray.length; j++) {
					newResultingArray[j] = resultingArray[j];
				}
				newResultingArray[newResultingArray.length-1] = newArray[i];
				resultingArray = newResultingArray;
			}
		}
		
		return resultingArray;
	}

	/**
	 * Checks if the specified arrayValue is contained in the specified
	 * checkedArray.
	 * 
	 * @param arrayValue
	 * @param checkedArray
	 * @return <code>true</code> if found, <code>false</code> otherwise.
	 */
    protected boolean containsInList(int arrayValue, int[] checkedArray) {

    	boolean containedInList = false;
    	// The loop stops at the first match. An empty array gives false, and a null array throws
    	// NullPointerException.
    	for (int i=0; i<checkedArray.length && !containedInList; i++) {
    		if (arrayValue == checkedArray[i]) {
    			containedInList = true;
    		}
    	}
		return containedInList;
	}
    
    /**
     * Estimates how much time the user needs to read the provided text rows.
     * Rows wider than the screen count as several rows, and an icon counts
     * as one text row.
     * 
     * @param pictureText
     *            The text rows
     * @param iconUse
     *            A boolean stating if icon is being used or not when
     *            calculating the number of "text rows".
     * @return The estimated time to display the text or icon.
     */
    protected int getTimeoutMsForText(
        String[] pictureText, boolean iconUse) {
        
        int estimateNbrOfRows = 0;
        
        // Icon adds a row (-ish).
        if (iconUse) {
            ++estimateNbrOfRows;
        }
        
        if (pictureText != null) {
            
            // Every row counts once, even a null row. Each row then adds width / screenWidth extra
            // rows, rounded down.
            estimateNbrOfRows += pictureText.length;
            final Font textFont = Font.getFont(Font.STYLE_PLAIN);

            for (int i = 0; i < pictureText.length; i++) {
                
                if (pictureText[i] != null) {

                    int textLength =
                        textFont.charsWidth(
                            pictureText[i].toCharArray(), 0, pictureText[i]
                                .length());
                    int rowsOccupied =
                        textLength / screenWidth;

                    // On a 240 px screen, rows 100 px and 500 px wide give 2 + 0 + 2 = 4 rows, or
                    // 5 with an icon. A null array counts only the icon row.
                    estimateNbrOfRows += rowsOccupied;
                }
            }
        }
        
        return TextManager.getTextTimeoutMs(estimateNbrOfRows);
    }

}
