/*
 * Drives MainActivity through a scripted list of game calls under Robolectric. run sets up the
 * activity, splits the step text on ";" and each step on whitespace, then hands each word list to
 * call. call sends the first word to an activity method, a lifecycle change, a clock advance or a
 * close-button press. After every step, settle runs and report prints the step, the
 * UnitySendMessage entries not yet printed, and the view trees of the content frame and of the
 * latest showing dialog. unityMessagesShown is the only state carried from one report to the next,
 * and it makes each message print once.
 */
package com.solmelor.billiardsmaster3;

import static com.beldedor.ads.TestSupport.fromUnity;
import static com.beldedor.ads.TestSupport.settle;
import static com.beldedor.ads.TestSupport.unityMessages;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * Plays the Unity game's part: starts MainActivity under Robolectric and makes the calls of the
 * system property "calls" (steps separated by ";") as the game's scripts do, from a thread of its
 * own as Unity's, printing the messages sent to the game and the screen after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Used only when the "calls" property is unset. Each step is a word followed by its arguments;
     * for example, "ShowInterstitial Menu 0 1" passes a placement and two ints, and "wait 2"
     * advances the main looper by two seconds.
     */
    private static final String DEFAULT_CALLS = "wait 2; ShowBanner 0 game_banner; HideBanner 0 game_banner;"
            + " ShowBanner 1 menu_banner; HideBanner 1 menu_banner; HasInterstitial Menu; ShowInterstitial;"
            + " HasInterstitial Menu; ShowInterstitial Menu 0 1; close; HasVideo rewarded; ShowVideo 7 rewarded;"
            + " wait 4; ShowExit; ShowExit; close; Buy; pause; resume";

    /**
     * Gives access to the activity for the calls and drives its pause and resume steps.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Index of the first message in unityMessages that report has not printed yet.
     */
    private int unityMessagesShown;

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start, resume and visible before the first
        // step runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        report("start");
        // Blank pieces from a trailing or doubled ";" are skipped: "wait 2; ; Buy" splits into
        // three pieces, and only two of them run.
        for (String step : System.getProperty("calls", DEFAULT_CALLS).split(";")) {
            // Trimming before the split keeps a leading space from producing an empty first word.
            if (!step.trim().isEmpty()) call(step.trim().split("\\s+"));
        }
    }

    /**
     * A step with too few words throws ArrayIndexOutOfBoundsException, and a non-numeric argument
     * throws NumberFormatException; either one ends the run, as an unknown word does.
     */
    private void call(String[] args) throws Exception {
        MainActivity activity = controller.get();
        // Set only by the Has* queries, so that report can append " -> true" or " -> false".
        String answer = null;
        switch (args[0]) {
            case "ShowBanner": fromUnity(() -> activity.ShowBanner(Integer.parseInt(args[1]), args[2])); break;
            case "HideBanner": fromUnity(() -> activity.HideBanner(Integer.parseInt(args[1]), args[2])); break;
            case "ShowInterstitial":
                // The one-word form calls the no-argument overload; any other length needs exactly
                // a placement and two ints.
                if (args.length == 1) fromUnity(() -> activity.ShowInterstitial());
                else fromUnity(() -> activity.ShowInterstitial(args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3])));
                break;
            // fromUnity returns the call's boolean result, and concatenating it with "" turns it
            // into text.
            case "HasInterstitial": answer = "" + fromUnity(() -> activity.HasInterstitial(args[1])); break;
            case "ShowVideo": fromUnity(() -> activity.ShowVideo(Integer.parseInt(args[1]), args[2])); break;
            case "HasVideo": answer = "" + fromUnity(() -> activity.HasVideo(args[1])); break;
            case "ShowExit": fromUnity(() -> activity.ShowExit()); break;
            case "Buy": fromUnity(() -> activity.Buy()); break;
            case "pause": controller.pause(); break;
            case "resume": controller.resume(); break;
            // idleFor advances the main looper's clock and runs the tasks that fall due within
            // that span; "wait 4" runs anything posted with a delay of up to 4000 ms.
            case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(args[1]))); break;
            case "close": pressClose(); break;
            default: throw new IllegalArgumentException("unknown call " + args[0]);
        }
        // Runs after every kind of step, lifecycle and wait steps included, so that each report
        // reflects the state after settling.
        settle();
        report(String.join(" ", args) + (answer == null ? "" : " -> " + answer));
    }

    /**
     * Acts only on the newest dialog, and only while it shows; when there is nothing to click, it
     * prints a note and the run goes on.
     */
    private void pressClose() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button close = dialog == null || !dialog.isShowing() ? null : findButton(dialog.getWindow().getDecorView());
        if (close == null) System.out.println("   (no close button on screen)");
        else close.performClick();
    }

    /**
     * Searches depth-first in child order and returns the first Button, subclasses included; it
     * returns null when a leaf is not a Button.
     */
    private Button findButton(View view) {
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i));
                if (button != null) return button;
            }
        }
        return null;
    }

    private void report(String step) {
        System.out.println("> " + step);
        List<String> messages = unityMessages();
        // Starts at the count already printed and advances the field, so a later report prints
        // only messages that arrived since.
        for (; unityMessagesShown < messages.size(); unityMessagesShown++) {
            System.out.println("   UnitySendMessage " + messages.get(unityMessagesShown));
        }
        MainActivity activity = controller.get();
        // android.R.id.content is the activity's content frame, so the window decor is left out.
        System.out.println("   screen: " + describe(activity.findViewById(android.R.id.content)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one; the isShowing check keeps it out of the
        // printout.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog: " + describe(dialog.getWindow().getDecorView().findViewById(android.R.id.content)));
        }
    }

    /**
     * Builds one line, for example FrameLayout [LinearLayout(hidden) [Button "Close"]]. Both
     * INVISIBLE and GONE print as "(hidden)", and a Button's label prints because Button is a
     * TextView.
     */
    private String describe(View view) {
        StringBuilder sb = new StringBuilder(view.getClass().getSimpleName());
        if (view.getVisibility() != View.VISIBLE) sb.append("(hidden)");
        if (view instanceof TextView) sb.append(" \"").append(((TextView) view).getText()).append('"');
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            sb.append(" [");
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (i > 0) sb.append(", ");
                sb.append(describe(((ViewGroup) view).getChildAt(i)));
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
