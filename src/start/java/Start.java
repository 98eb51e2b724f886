/*
 * Runs one of the app's entry points under Robolectric and prints the text a user would see. start
 * starts Host with a token and picks the entry from a system property. It then prints the
 * WebView's URL and Cordova plugins, waits for a home-screen widget to fill its list, or builds an
 * activity with a suitable intent. After a pause it prints the activity's views, the latest
 * dialog, the activities it started and the latest toast. print walks the view tree depth-first,
 * skips invisible subtrees and expands ListView rows through their adapters.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalin.mobile.CordovaApp;
import com.meldalin.mobile.R;
import com.meldalin.mobile.quickadd.add.QuickAddActivity;
import com.meldalin.mobile.quickadd.add.comment.AddCommentActivity;
import com.meldalin.mobile.quickadd.share.ShareActivity;
import com.meldalin.mobile.widgets.main.configure.WidgetDialogActivity;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.Host;
import support.Launcher;
import support.WebApp;

/**
 * Starts the app under Robolectric, its host here, with the stand-in task server and the seed's
 * account, and prints what the chosen entry shows. Not a test: run it as the README says.
 * -Dentry= CordovaApp (default), QuickAddActivity, ShareActivity, AddCommentActivity,
 * WidgetDialogActivity or widget; -Darg= the shared text or the task id.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host.start("token-1");
        // An empty arg lets each entry use its own default: "Read later" as shared text, "t1" as
        // the task id.
        String arg = System.getProperty("arg", "");
        Activity shown = null;
        switch (System.getProperty("entry", "CordovaApp")) {
            case "CordovaApp":
                // setup drives the activity through create, start, resume and visible, so the
                // WebView has been given its URL.
                CordovaApp app = Robolectric.buildActivity(CordovaApp.class).setup().get();
                System.out.println("WebView loaded: " + new WebApp(app).loadedUrl());
                ConfigXmlParser config = new ConfigXmlParser();
                // Parses the app's own config.xml, so the printed plugins are the ones that config
                // declares.
                config.parse(app);
                for (PluginEntry plugin : config.getPluginEntries()) {
                    System.out.println("Plugin " + plugin.service + ": " + plugin.pluginClass);
                }
                // Returns early, so this entry never reaches the view, dialog and toast printout
                // below.
                return;
            case "QuickAddActivity":
                shown = Robolectric.buildActivity(QuickAddActivity.class).setup().get();
                break;
            case "ShareActivity":
                // The same SEND intent with plain text that a share sheet would deliver.
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, arg.isEmpty() ? "Read later" : arg);
                shown = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
                break;
            case "AddCommentActivity":
                Intent comment = new Intent().putExtra("TASK_ID", arg.isEmpty() ? "t1" : arg);
                shown = Robolectric.buildActivity(AddCommentActivity.class, comment).setup().get();
                break;
            case "WidgetDialogActivity":
                int id = Launcher.addWidget("project", "p2");
                shown = Robolectric.buildActivity(WidgetDialogActivity.class, new Intent().putExtra("appWidgetId", id)).setup().get();
                break;
            case "widget":
                int widget = Launcher.addWidget("project", "p2");
                // The rows are drawn once the loader is hidden and the list shows the task cache, which
                // the seed fills for this project.
                Host.await(() -> Launcher.view(widget) != null && Launcher.list(widget).getAdapter() != null
                        && Launcher.view(widget).findViewById(R.id.loader).getVisibility() == View.GONE
                        && Launcher.list(widget).getAdapter().getCount() > 0
                        && Launcher.list(widget).getAdapter().getCount() == Host.context().getSharedPreferences("Tasks_" + widget, 0).getAll().size());
                Launcher.settle();
                System.out.println("Widget " + widget + ":");
                print(Launcher.view(widget), "  ");
                break;
            default:
                throw new IllegalArgumentException("unknown entry");
        }
        Host.pause(500);
        if (shown != null) {
            // An activity that finished itself during setup is still printed, marked as finishing.
            System.out.println(shown.getClass().getSimpleName() + (shown.isFinishing() ? " (finishing)" : "") + ":");
            print(shown.getWindow().getDecorView(), "  ");
            // getLatestDialog is the last dialog shown anywhere in the run, not only one shown by
            // this activity.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView(), "  ");
            }
            // getNextStartedActivity removes each intent it returns, so the loop ends once every
            // started activity has been printed.
            for (Intent started = shadowOf(shown).getNextStartedActivity(); started != null; started = shadowOf(shown).getNextStartedActivity()) {
                System.out.println("Started " + started);
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The texts a user sees: visible text views, the labels of images, and the rows of lists. */
    private static void print(View view, String indent) {
        // A hidden or gone view skips its whole subtree, matching what is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text wins over hint, and hint over content description. A view with none of them prints
        // nothing itself, but its children are still walked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println(indent + "(" + ((TextView) view).getHint() + ")");
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + "]");
        }
        // Rows are built from the adapter, one fresh view per position, instead of walking the
        // list's children, so rows off screen are printed too.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println(indent + "Row " + i + ":");
                print(list.getAdapter().getView(i, null, list), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            // Children keep the same indent, so extra indentation marks list rows only.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
