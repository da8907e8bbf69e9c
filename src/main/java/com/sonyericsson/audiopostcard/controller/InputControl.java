package com.sonyericsson.audiopostcard.controller;

import com.sonyericsson.audiopostcard.model.CommandHandler;
import com.sonyericsson.audiopostcard.model.InteractionModel;
import com.sonyericsson.audiopostcard.util.Configuration;
import com.sonyericsson.audiopostcard.view.KeySetInterface;
import com.sonyericsson.ui.TextId;
import com.sonyericsson.ui.UIAlert;
import com.sonyericsson.ui.UIList;
import com.sonyericsson.ui.UIListHighlightChangedListener;
import com.sonyericsson.ui.UIListStateChangedListener;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.MediaException;

/**
 * Main input control class, handling commands and invocation.
 *
 */
public class InputControl implements KeySetInterface, CommandListener, UIListStateChangedListener,
        UIListHighlightChangedListener {

    /** The model to use. */
    final InteractionModel model;
    /** Txe controller to use. */
    private final Controller controller;
    private Command backCommand;
    private Command addVoiceCommand;
    private Command sendCommand;
    private Command shortSendCommand;
    private Command stopCommand;
    private Command replayCommand;
    private Command rerecordCommand;
    private Command yesCommand;
    private Command noCommand;
    private Command okCommand;
    private Command cancelCommand;
    private Command cameraOptionInfoCommand;
    private Command nightmodeCommand;
    private Command selftimerCommand;
    private Command effectsCommand;
    private Command selectCommand;

    /**
     * Construct the input controller. These commands come from the central key and soft keys of MIDP.
     * 
     * @param controller
     *            the containing controller.
     * @param model
     *            the model to use.
     */
    public InputControl(final Controller controller, final InteractionModel model) {
        // Commands stay null until initialize() runs. Until then no command matches and
        // translateKeyToCommand() returns null.
        this.model = model;
        this.controller = controller;
    }

    /**
     * Initialize the input controller. Initialize command to be invoked upon certain events for interaction
     * actions to be implemented in other classes.
     * 
     */
    public void initialize() {
        // Each call creates new Command objects, so anything still holding the old ones no longer
        // matches. The value passed to handleCommand() for a command always equals its case in
        // translateKeyToCommand(); keep both in step when adding a command.
        backCommand = new Command(TextId.getString(Configuration.TEXT_BACK), Command.BACK, 3);
        addVoiceCommand = new Command(TextId.getString(Configuration.TEXT_ADD_VOICE), Command.SCREEN, 1 );
        sendCommand = new Command(TextId.getString(Configuration.TEXT_SEND), Command.SCREEN, 2);
        // Same label, type and priority as sendCommand, but a separate object that
        // handleMessagingCommand() maps to 3 instead of 2.
        shortSendCommand = new Command(TextId.getString(Configuration.TEXT_SHORT_SEND), Command.SCREEN, 2);
        stopCommand = new Command(TextId.getString(Configuration.TEXT_STOP), Command.SCREEN, 1);
        replayCommand = new Command(TextId.getString(Configuration.TEXT_REPLAY), Command.SCREEN, 5);
        rerecordCommand = new Command(TextId.getString(Configuration.TEXT_RERECORD), Command.SCREEN, 5);
        yesCommand = new Command(TextId.getString(Configuration.TEXT_OPTION_YES), Command.SCREEN, 5);
        noCommand = new Command(TextId.getString(Configuration.TEXT_OPTION_NO), Command.SCREEN, 5);
        okCommand = new Command(TextId.getString(Configuration.TEXT_OPTION_OK), Command.OK, 1);
        cancelCommand = new Command(TextId.getString(Configuration.TEXT_OPTION_CANCEL), Command.CANCEL, 2);
        nightmodeCommand = new Command(TextId.getString(Configuration.TEXT_NIGHTMODE), Command.SCREEN, 5);
        selftimerCommand = new Command(TextId.getString(Configuration.TEXT_SELFTIMER), Command.SCREEN, 5);
        effectsCommand = new Command(TextId.getString(Configuration.TEXT_EFFECTS), Command.SCREEN, 5);
        cameraOptionInfoCommand = new Command(TextId.getString(Configuration.TEXT_CAMERA_OPTION_INFO), Command.SCREEN, 2);
        selectCommand = new Command(TextId.getString(Configuration.TEXT_SELECT), Command.OK, 1);
    }

    /**
     * Put the model in its start state.
     * 
     * Calls the setupStartState() in model.
     */
    public void setUpStartState() throws IllegalStateException, MediaException {
        model.setupStartState();

    }

    /**
     * This method {@link CommandListener} is implemented to recognize the soft key commands.
     * This method gets the command of the view and performs the operation. 
     * 
     * @param comm
     *            Command pressed by user, e.g. back
     * @param disp
     *            The Displayable prompting the command.
     */
    public void commandAction(final Command comm, final Displayable disp) {
        boolean handled = false;

        // Commands arriving while paused are dropped. Otherwise the handler groups are tried in
        // turn and the first match stops the search.
        if (controller.isApplicationPaused()) {
            handled = true;
        }
        if (!handled) {
            handled = handleGeneralCommand(comm);
        }
        if (!handled) {
            handled = handleMessagingCommand(comm);
        }
        if (!handled) {
            handled = handleMediaCommand(comm);
        }
        if (!handled) {
            handled = handleCameraCommand(comm);
        }
    }



    /**
     * Checks if the command is handled as a messaging command.
     * 
     * @param comm The command 
     * @return True if the command is a messaging command
     */
    private boolean handleMessagingCommand(final Command comm) {
        boolean handled = true;

        if (comm.equals(sendCommand)) {            
            handleCommand(CommandHandler.COMMAND_SEND);
        } else if (comm.equals(shortSendCommand)) {
            handleCommand(CommandHandler.COMMAND_SHORT_SEND);
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Checks if the command is handled as a media command.
     * 
     * @param comm The command 
     * @return True if the command is a media command
     */
    private boolean handleMediaCommand(final Command comm) {
        boolean handled = true;

        if (comm.equals(addVoiceCommand)) {            
            handleCommand(CommandHandler.COMMAND_ADD_VOICE);
        } else if (comm.equals(stopCommand)) {
            handleCommand(CommandHandler.COMMAND_STOP);
        } else if (comm.equals(replayCommand)) {
            handleCommand(CommandHandler.COMMAND_REPLAY);
        } else if (comm.equals(rerecordCommand)) {
            handleCommand(CommandHandler.COMMAND_RERECORD);
        } else {
            handled = false;
        }
        return handled;
    }
    /**
     * Checks if the command is handled as a general command.
     * 
     * @param comm The command 
     * @return True if the command is a general command
     */
    private boolean handleGeneralCommand(final Command comm) {
        boolean handled = true;

        if (comm.equals(backCommand)) {
            handleCommand(CommandHandler.COMMAND_BACK);
        } else if (comm.equals(yesCommand)) {            
            handleCommand(CommandHandler.COMMAND_YES);
        } else if (comm.equals(noCommand)) {
            handleCommand(CommandHandler.COMMAND_NO);
        } else if (comm.equals(okCommand)) {
            handleCommand(CommandHandler.COMMAND_OK);
        } else if (comm.equals(cancelCommand)) {
            handleCommand(CommandHandler.COMMAND_CANCEL);
        } else if (comm.equals(selectCommand)) {
            handleCommand(CommandHandler.COMMAND_SELECT);
        } else {
            handled = false;
        }
        return handled;

    }
    /**
     * Checks if the command is handled as a camera command.
     * 
     * @param comm The command 
     * @return True if the command is a camera command
     */
    private boolean handleCameraCommand(final Command comm) {
        boolean handled = true;

        if (comm.equals(nightmodeCommand)) {            
            handleCommand(CommandHandler.COMMAND_NIGHTMODE); 
        } else if (comm.equals(selftimerCommand)) {            
            handleCommand(CommandHandler.COMMAND_SELFTIMER); 
        } else if (comm.equals(effectsCommand)) {            
            handleCommand(CommandHandler.COMMAND_EFFECTS);
        } else if (comm.equals(cameraOptionInfoCommand)) {            
            handleCommand(CommandHandler.COMMAND_CAMERA_OPTION_INFO);  
        } else {
            handled = false;
        }
        return handled; 
    }

    /**
     * List select state changed method is called when selected item on list marked as done.<br>
     * 
     * 
     * @param list
     *            UIList list which event occured.
     */
    public void listStateChanged(final UIList list) {
        // The selected option is applied and the list hidden before the earlier state is restored.
        // An IllegalStateException or a MediaException shuts the application down.
        model.performCameraOption(list);
        model.hideCameraList(true);
        try {
            model.revertState();
        } catch (final IllegalStateException e) {
            shutdown();
        } catch (final MediaException e) {
            shutdown();
        }
    }

    /**
     * List highlightchanged is called when changed the highlighted item on the list.<br>
     * 
     * @param list
     *            UIList which event occured, if exists.
     * 
     * @see com.sonyericsson.ui.UIListHighlightChangedListener#listHighlightChanged(UIList)
     */
    public void listHighlightChanged(final UIList list) {

        model.updateCameraList(list);
    }

    /**
     * Translates a key value to the corresponding command, which is used for comparing the LCDUI
     * command pressed.
     * 
     * @param keyType
     *            The key value to translate
     * 
     * @return The corresponding Command, e.g. {@code backCommand}, or null for an unknown key
     */
    public Command translateKeyToCommand(final int keyType) {
        // Returns null for an unknown key, and for every key before initialize().
        Command command = null;
        switch (keyType) {

        case CommandHandler.COMMAND_BACK:
            command = backCommand;
            break;
        case CommandHandler.COMMAND_ADD_VOICE:
            command = addVoiceCommand;
            break;
        case CommandHandler.COMMAND_SEND:
            command = sendCommand;
            break;
        case CommandHandler.COMMAND_SHORT_SEND:
            command = shortSendCommand;
            break;
        case CommandHandler.COMMAND_STOP:
            command = stopCommand;
            break;
        case CommandHandler.COMMAND_REPLAY:
            command = replayCommand;
            break;
        case CommandHandler.COMMAND_RERECORD:
            command = rerecordCommand;
            break;
        case CommandHandler.COMMAND_YES:
            command = yesCommand;
            break;
        case CommandHandler.COMMAND_NO:
            command = noCommand;
            break;
        case CommandHandler.COMMAND_SELECT:
            command = selectCommand;
            break;
        case CommandHandler.COMMAND_OK:
            command = okCommand;
            break;
        case CommandHandler.COMMAND_CANCEL:
            command = cancelCommand;
            break;
        case CommandHandler.COMMAND_NIGHTMODE:
            command = nightmodeCommand;
            break;
        case CommandHandler.COMMAND_SELFTIMER:
            command = selftimerCommand;
            break;
        case CommandHandler.COMMAND_EFFECTS:
            command = effectsCommand;
            break;
        case CommandHandler.COMMAND_CAMERA_OPTION_INFO:
            command = cameraOptionInfoCommand;
            break;
        default:
            break;
        }
        return command;

    }

    /**
     * This method call implements the special key commands this is similar to normal key command. This method
     * is called to recognize the keys.
     * 
     * @param keyCode
     *            the special key code entered
     */
    public void handleKey(final int keyCode) {

        // Only these four key codes are passed on, as the special commands 16 to 19, which have no
        // Command of their own; all other codes are ignored.
        switch (keyCode) {
        case LEFT_KEY:
            handleCommand(CommandHandler.SPECIAL_KEY_LEFT);
            break;
        case RIGHT_KEY:
            handleCommand(CommandHandler.SPECIAL_KEY_RIGHT);
            break;
        case SELECT_KEY:
            handleCommand(CommandHandler.SPECIAL_KEY_SELECT);
            break;
        case RIGHT_SOFT_KEY:
            handleCommand(CommandHandler.SPECIAL_KEY_SOFTKEY_RIGHT);
            break;
        default:
            break;
        }

    }

    /**
     * Handles a key press unless the application is paused.<br>
     * 
     * @param keyCode
     *            the normal key pressed by the user
     */
    public void handleKeyPressed(final int keyCode) {
        if (!controller.isApplicationPaused()) {
            handleKey(keyCode);
        }
    }

    /**
     * This method is responsible for handling the commands from vies and from keys pressed.
     * 
     * @param command
     *            the key code generated from other actions
     */
    public void handleCommand(final int command) {
        // Commands the model rejects in its current state are dropped here. Each accepted one runs
        // on its own thread, so several may run at once with no guaranteed order.
        if (model.isValidCommand(command) || model.isValidSpecialKey(command)) {
            handleCommandInNewThread(command);
        }
    }

    private void handleCommandInNewThread(final int command) {
        Thread handler = new Thread() {
            int keyCode;

            public void run() {
                try {
                    // Any Throwable from the model is swallowed; the shutdown check still runs.
                    model.handleCommand(keyCode);
                } catch (final Throwable e) {
                } finally {
                    if (model.isShutdown()) {
                        shutdown();
                    }
                }

            }

            // Stores the value in the thread before start() and returns the thread, so the call
            // can be chained.
            public Thread setArgs(final int keyArgument) {
                keyCode = keyArgument;
                return this;
            }
        }.setArgs(command);
        handler.start();
    }

    /**
     * Requests exit from the model.
     * 
     * @return the success/failure status of the method.
     */
    public boolean requestExit() {
        return model.requestExit();
    }

    /**
     * Performs exit confirmation. The model is paused and resumed as soon
     * as the confirmation is received from the user.
     * 
     * @return the success/failure status of the request exit.
     */
    public boolean confirmExit() {

        boolean doExit = false;
        if (model.isDirectExitPermitted()) {
            doExit = true;

        } else {
            // The model stays paused while the dialog is shown and is resumed whatever the answer.
            model.pause();

            final boolean audioRecorded = model.isContentCreated();

            doExit = askUserIfExitRequested(audioRecorded);
            model.resume();
        }
        return doExit;
    }

    /**
     * This method sets the exit state to confirm dialog screen.
     * 
     * @param audioRecorded
     *            if the audio recorded and content present, then the exit warning text sets accordingly.<br>
     * @return boolean upon reciept of confirmation from the user the exit operation will be started.
     */
    private boolean askUserIfExitRequested(final boolean audioRecorded) {

        final ExitDialogHandler exitDialogHandler = new ExitDialogHandler();

        final int[] commands = exitDialogHandler.getExitDialogCommands();

        int textMessage;
        // The warning text depends on whether content has been recorded.
        if (audioRecorded) {
            textMessage = Configuration.TEXT_DELETE_RECORDING_PROMPT;
        } else {
            textMessage = Configuration.TEXT_EXIT_APPLICATION_PROMPT;
        }
        final String message = TextId.getString(textMessage);
        final UIAlert alert = new UIAlert(message, 4);
        for (int index = 0; index < commands.length; index++) {
            alert.addCommand(translateKeyToCommand(commands[index]));
        }
        alert.setCommandListener(exitDialogHandler);
        // setCurrent(alert) returns at once and isExitRequested() does the waiting, so the
        // previous screen is restored only after the answer.
        final Displayable previousDisplayable = controller.getDisplay().getCurrent();
        controller.getDisplay().setCurrent(alert);

        final boolean doExit = exitDialogHandler.isExitRequested();
        controller.getDisplay().setCurrent(previousDisplayable);
        return doExit;
    }

    /**
     * Method for handling exit dialog.
     * 
     * Checks for confirm dialog keys and their respective actions.
     * 
     *
     */
    private class ExitDialogHandler implements CommandListener {
        /**
         * A new handler is made for each dialog, and once isSelected is set it is never cleared.
         * isSelected is volatile: the event thread sets it while another thread polls it, and
         * selectedCommand is written before it.
         */
        private int selectedCommand = 0;

        private volatile boolean isSelected = false;

        /**
         * These key values translate to okCommand and cancelCommand, and are added to the alert in
         * that order.
         */
        private final int[] commands = {CommandHandler.COMMAND_OK, CommandHandler.COMMAND_CANCEL};

        /**
         * Listen for Command actions and react if any of the commands in the command list is given.
         * 
         * @see javax.microedition.lcdui.CommandListener#commandAction(Command, Displayable)
         */
        public void commandAction(final Command command, final Displayable displayable) {
            for (int index = 0; index < commands.length; index++) {
                // Commands are compared by identity, so this only matches while initialize() has
                // not replaced the commands that were added to the alert.
                if (translateKeyToCommand(commands[index]) == command) { // Actual action
                    selectedCommand = commands[index];
                    isSelected = true;
                    break;
                }
            }
        }

        /**
         * Method getExitDialogCommands().
         * 
         * @return int[] commands
         *             the key commands used in the exit dialog.
         */
        public int[] getExitDialogCommands() {

            return commands;
        }

        /**
         * Method isExitRequested().
         * 
         * @return boolean true if exit was requested, otherwise false.
         */
        public boolean isExitRequested() {
            // Blocks the calling thread, polling every 50 ms until the dialog delivers a command.
            // It must run on a thread other than the one delivering commandAction(), or the loop
            // never ends.
            while (!isSelected) { // Sleep, waiting for selection
                try {
                    Thread.sleep(50);
                } catch (final InterruptedException e) {
                }
            }

            // Only OK (10) means exit; Cancel (11) returns false.
            if (selectedCommand == CommandHandler.COMMAND_OK) {
                // if exit key selected.
                return true;
            } else {
                return false;
            }

        }
    }

    /**
     * Shuts down the application through the containing controller.
     */
    final void shutdown() {
        // Without a containing controller this does nothing.
        if (controller != null) {
            controller.shutdown();
        }
    }

    /**
     * Sets the model to the pause state.
     */
    public void pause() {
        model.pause();
    }

    /**
     * Sets the model back to the resume state.
     */
    public void resume() {
        model.resume();
    }

    /**
     * Cancels closing of the application after pending transfers.
     * 
     */
    public void cancelCloseAfterTransfers() {
        model.cancelCloseAfterTransfers();
    }

}
