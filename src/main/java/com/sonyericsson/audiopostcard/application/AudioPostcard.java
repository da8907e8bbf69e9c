package com.sonyericsson.audiopostcard.application;

import com.sonyericsson.audiopostcard.controller.Controller;
import com.sonyericsson.audiopostcard.controller.InputControl;
import com.sonyericsson.audiopostcard.model.InteractionModel;
import com.sonyericsson.audiopostcard.model.ModelInterface;
import com.sonyericsson.audiopostcard.util.SettingsManager;
import com.sonyericsson.audiopostcard.view.LayeredCanvas;
import com.sonyericsson.audiopostcard.view.ViewEventInterface;
import com.sonyericsson.ui.UIExitDialog;
import com.sonyericsson.ui.UIListHighlightChangedListener;
import com.sonyericsson.ui.UIListStateChangedListener;

import javax.microedition.content.ContentHandlerException;
import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.RequestListener;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 
 * A MIDlet that facilitates creation and sending of simple audio multimedia
 * messages.
 * 
 * The main logic of audio post card is written in com.sonyericsson.audiopostcard.model.*.<p> 
 * 
 * The UI of audio postcard is written in com.sonyericsson.audiopostcard.view.*.<p>
 * 
 * The key handling and action handling is performed in com.sonyericsson.audiopostcard.controller.*.<p>
 * 
 * The utility package is responsible for settings saving among other helpers.
 * 
 * The core of this application is based on MVC (Model-View-Controller)
 * architecture.
 * 
 * Lifecycle:
 * <ul>
 * <li>Initialize the application.
 * <li>Pause the application when the MIDlet is paused.
 * <li>Resume the application when the MIDlet is started again.
 * </ul>
 */

public class AudioPostcard extends MIDlet implements Controller, ViewEventInterface, RequestListener {

    private LayeredCanvas canvas;
    private InputControl controller;
    private InteractionModel interactionModel;
    private Display display = null;
    private Displayable lastDisplayable = null;

    /* Keeps the result of a ContentHandler invocation. */
    Invocation invocation;

    /* The content handler for this application. */
    ContentHandlerServer contentHandler;

    private Object pauseResumeLock;
    private boolean isPaused;

    /** True if the midlet has been started before. */
    boolean isStarted = false;
    /** True if the midlet has been invoked before (i.e. it is not the initial start). */
    boolean isInvokedBefore = false;
    /** true when some invocation handing is happing. */
    boolean isInvocationActive = false;

    /**
     * Constructor method.
     * 
     */
    public AudioPostcard() {
        pauseResumeLock = new Object();
        UIExitDialog.setEndKeyBehavior(2);
        init();
    }

    /**
     * Construction follows the dependencies: the controller needs the model, the canvas needs
     * both, and the canvas is added as a view only once it exists. The display field stays null
     * until start() runs.
     */
    private void init() {
        isPaused = false;
        interactionModel = new InteractionModel();
        controller = new InputControl(this, interactionModel);
        ModelInterface modelInterface = interactionModel.getModelInterface();
        canvas = new LayeredCanvas(this, controller, modelInterface);
        Display.getDisplay(this).setCurrent(canvas);
        lastDisplayable = canvas;
        interactionModel.addView(canvas);
    }

    /**
     * Overriden MIDlet abstract method {@link javax.microedition.midlet.MIDlet}.
     * 
     * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
     */
    public void destroyApp(final boolean unconditionalFlag) throws MIDletStateChangeException {
        // When unconditional, the MIDlet is destroyed without asking. Otherwise, throwing
        // MIDletStateChangeException keeps it running, first if the user declines and then if the
        // model refuses to exit.
        if (unconditionalFlag) {
            notifyDestroyed();
        } else {
            final boolean doExit = controller.confirmExit();
            if (!doExit) {
                throw new MIDletStateChangeException();
            }

            final boolean doExitNow = controller.requestExit();

            if (!doExitNow) {
                throw new MIDletStateChangeException();
            }
        }
    }

    /**
     * Overriden MIDlet abstract method {@link javax.microedition.midlet.MIDlet}.
     * 
     * @see javax.microedition.midlet.MIDlet#pauseApp()
     */
    protected void pauseApp() {
        pause();
    }

    /**
     * Overriden MIDlet abstract method {@link javax.microedition.midlet.MIDlet}.
     * 
     * @see javax.microedition.midlet.MIDlet#startApp()
     */
    protected void startApp() throws MIDletStateChangeException {
        Display midletDisplay = Display.getDisplay(this);
        // While an invocation is being handled, the request thread drives the reset, so only the
        // pause flag is cleared here and display is not assigned by this call.
        if (!isInvocationActive) {
            start(midletDisplay);
        } else {
            isPaused = false;
        }
    }

    /**
     * Resets the midlet when the midlet is invoked again. <br>
     * The initial start of the midlet does not need to be handled by this method.<br>
     * 
     */
    final void reset() {
        if (isInvokedBefore) { // the controller has not been fully initialized if
            // midlet is being started the first time
            canvas.initialize();
            controller.initialize();
            controller.cancelCloseAfterTransfers();
        }
        if (isInvokedBefore) {
            // Clearing and then re-setting the current displayable puts the canvas in front again,
            // even when it was already current.
            Display.getDisplay(this).setCurrent(null);
            Display.getDisplay(this).setCurrent(canvas);
        }
        lastDisplayable = canvas;

        if (isInvokedBefore) {
            showStartupScreen();
        }

        // A missing canvas makes setupUI() throw, and the application shuts down.
        try {
            setupUI();
        } catch (final IllegalStateException e) {
            shutdown();
        }
    }

    /**
     * Sets the controller as command listener of the canvas and puts the model in its start state.
     * 
     * @throws IllegalStateException
     *             in the case of null canvas.
     */
    private void setupUI() throws IllegalStateException {
        if (canvas == null) {
            throw new IllegalStateException();
        }
        try {
            canvas.setCommandListener(controller);
            controller.setUpStartState();
        } catch (final MediaException e) {
            shutdown();
        }
    }

    /**
     * Sets the contact info to the model.
     * 
     * Contact information in the invocation URL is in the following style:<br>
     * <b>aupoto:<number or urlencoded uri>|<name>|<icon urlencoded uri></b><br>
     * 
     * The contact information is picked from an invocation and set to the model.<br>
     * If the URL does not start with the expected scheme the application is destroyed.
     * 
     */
    final void registerContactInfo() {
        try {
            if (invocation != null) {
                String invokedURL = invocation.getURL();
                if (!invokedURL.startsWith("aupoto:")) {
                    destroyApp(true);
                } else {
                    // Everything after the first colon is split on "|", so
                    // "aupoto:5551234|name|icon" gives the fields "5551234", "name" and "icon".
                    // Fewer than three fields, including a dropped trailing empty one, raise
                    // IndexOutOfBoundsException and the contact info is not set.
                    invokedURL = invokedURL.substring(invokedURL.indexOf(":") + 1, invokedURL.length());
                    String[] contactData = splitString(invokedURL, "|");
                    String contactPhoneNbr = contactData[0];
                    String contactName = contactData[1];
                    String contactImageUrl = contactData[2];
                    interactionModel.setContactInfo(contactPhoneNbr, contactName, contactImageUrl);
                }
            }
        } catch (final MIDletStateChangeException e) {

        } catch (final IndexOutOfBoundsException e) {
            // invalid invocation data
        }
    }

    /**
     * Splits the given string into parts. Out values a delimited by the delimiter string.
     * 
     * 
     * @param data
     *            Data to split
     * @param delimeter
     *            The delimiter string
     * @return An array of the split parts
     */
    private String[] splitString(String data, String delimeter) {
        // The array grows by one slot per part. "a||b" gives "a", "" and "b". "a|b|" gives only
        // "a" and "b", since an empty remainder ends the loop. "" gives one empty part.
        String[] result = new String[0];
        String splittedString = data;
        boolean flag = true;

        while (flag) {
            int index = splittedString.indexOf(delimeter);
            String tempData;
            if (index >= 0) {
                tempData = splittedString.substring(0, index);
            } else {
                tempData = splittedString;
            }

            String[] tempResult = new String[result.length + 1];
            for (int k = 0; k < result.length; k++) {
                tempResult[k] = result[k];
            }
            tempResult[tempResult.length - 1] = tempData;
            result = tempResult;

            splittedString = splittedString.substring(index + delimeter.length(), splittedString.length());
            if (splittedString.length() <= 0 || index < 0) {
                flag = false;
            }

        }

        return result;
    }

	/**
	 * Implements the abstract method in the interface {@link ViewEventInterface#getDisplay()} to return
	 * the display variable.<br> 
	 * 
	 * @return Display
	 *             the display object of the application. 
	 */
    public Display getDisplay() {
        // Null until start() has been called.
        return display;
    }

	/**
	 * Implements the abstract method in the interface {@link ViewEventInterface#requestViewSwitch(Displayable)} to perform
	 * the view switching.<br> 
	 * The given displayable is made current and, if not null, remembered as the last displayable.
	 * 
	 * @param displayable
	 *             the displayable to show. 
	 */

    public void requestViewSwitch(Displayable displayable) {

        // A null displayable is shown but not remembered, so resume() still returns to the last
        // real view.
        if (displayable != null) {
            lastDisplayable = displayable;
        }
        display.setCurrent(displayable);
    }

    /**
     * Method showStartupScreen().
     * 
     */
    private void showStartupScreen() {

        // serviceRepaints() makes sure the loading state is painted before this method returns.
        interactionModel.setupLoadingState();
        canvas.repaint();
        canvas.serviceRepaints();

    }

    /**
     * Called by the thread started in setUpDisplayScreen().
     */
    final void initializeApp() {

        canvas.initialize();
        interactionModel.initialize();
        controller.initialize();
        SettingsManager.initialize();
        // The invocation listener is registered last, after the canvas, model, controller and
        // settings it relies on have been initialized.
        getContentHandlerAccess();
    }

    /**
     * This method will be called by startApp().
     * 
     * @param d display object
     */
    public void start(final Display d) {
        display = d;
        // A paused MIDlet is resumed; the startup screen is shown only on the first start.
        if (isPaused) {
            resume();
        } else if (!isStarted) {
            this.isStarted = true;
            showStartupScreen();
        }
    }

    /**
     * This method should free as many resources as possible, preferable all.
     */
    public void pause() {

        // Pausing twice calls controller.pause() only once. The same lock guards resume(), so the
        // two never interleave.
        synchronized (pauseResumeLock) {
            if (!isPaused) {
                isPaused = true;
                controller.pause();
            }

            pauseResumeLock.notifyAll();
        }
    }

    /**
     * This method should restore the memento. The state of the app should never be less active than when the
     * memento was generated.
     */
    public void resume() {

        synchronized (pauseResumeLock) {
            if (isPaused) {
                isPaused = false;
                // The last non-null displayable is restored. start() assigns display before it
                // calls this method.
                display.setCurrent(lastDisplayable);
                controller.resume();
            }
            pauseResumeLock.notifyAll();
        }
    }

    /**
     * @return boolean the pause state of the Audiopostcard.
     */
    public boolean isApplicationPaused() {
        return isPaused;
    }

    /**
     * This method will be called from the controller when the midlet should shutdown.
     */
    public void shutdown() {

        // Removing the listener stops further invocation callbacks. The MIDlet is destroyed only
        // when no invocation is being handled; otherwise it stays alive.
        if (contentHandler != null) {
            contentHandler.setListener(null);
        }
        if (!isInvocationActive) {
            notifyDestroyed();
        }
    }

    /**
     * This method will be called when exiting the application.
     */
    public void requestExit() {
        controller.requestExit();
    }

    /**
     * @return CommandListener the controller object in this case InputControl
     */
    public CommandListener getCommandListener() {
        return controller;
    }

    /**
     * Locates and stores the objects needed for invocation handling.
     * 
     * contentHandler: The regitay server for the ContentHanlder.
     * 
     */
    private void getContentHandlerAccess() {
        try {
            // A ContentHandlerException leaves contentHandler null, and the application then runs
            // without invocation handling.
            contentHandler = Registry.getServer(this.getClass().getName());
        } catch (final ContentHandlerException e) {
        }
        if (contentHandler != null) {
            contentHandler.setListener(this);
        }
    }

    /**
     * Callback from the ContentHandler system which notifies when a request to invoke the application occurs.
     * 
     * Any previous invocation is finished before the new request is fetched in a separate thread.
     * 
     * @param contentHandlerServer
     *            The ContentHandlerServer receving the invocation.
     */
    public void invocationRequestNotify(final ContentHandlerServer contentHandlerServer) {
        // The flag is raised first so that a startApp() caused by this invocation only clears the
        // pause flag instead of running start(). It is cleared when the request thread ends. Any
        // earlier invocation still held is finished with OK before the next one is fetched.
        isInvocationActive = true;
        if (invocation != null) {
            contentHandler.finish(invocation, Invocation.OK);
        }

        Thread startThread = new Thread() {
            public void run() {

                try {
                    // getRequest(false) does not block and returns null when no request is
                    // pending; registerContactInfo() then leaves the contact info untouched.
                    invocation = contentHandler.getRequest(false);
                    // On the very first invocation the application is still starting up, so
                    // reset() is skipped. isInvokedBefore is set afterwards, so every later
                    // invocation reinitializes the canvas and controller.
                    if (isStarted) {
                        reset(); // avoid init and all the time consuming operations of the start-up when the
                        // midlet already is running
                    }
                    registerContactInfo();
                    isInvokedBefore = true;
                    isInvocationActive = false;

                } catch (final Exception e) {
                    // The failed invocation is no longer handled, so shutdown() can end the MIDlet.
                    isInvocationActive = false;
                    shutdown();
                }
            }
        };
        startThread.start();
    }

    /**
     * Returns the listener for select state changes of lists.
     * 
     * @return UIListStateChangedListener the controller object in this case InputControl
     */
    public UIListStateChangedListener getUIListStateChangedListener() {
        return controller;
    }

    /**
     * Returns the listener for highlight changes of lists.
     * 
     * @return UIListHighlightChangedListener the controller object in this case InputControl
     */
    public UIListHighlightChangedListener getUIListHighlightChangedListener() {
        return controller;
    }

    /**
     * Starts initializing the application in a new thread.<br>
     */
    public void setUpDisplayScreen() {
        // Initialization runs on its own thread so the caller returns without waiting for it.
        Thread initApp = new Thread() {
            public void run() {
                AudioPostcard.this.initializeApp();
            }
        };
        initApp.start();
    }
}
