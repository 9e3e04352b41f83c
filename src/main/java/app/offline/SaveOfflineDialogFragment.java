/*
 * Shows the progress of a running offline save in a dialog and lets the user close it or cancel
 * the save. onCreateView binds the views and builds an anonymous DownloadProgressReceiver whose
 * callbacks write each DownloadState into those views or close the dialog. onResume registers it
 * on the local broadcast bus and asks SaveOfflineService to broadcast progress, and onPause
 * unregisters it. Success and failure show the state's message as a toast before dismissing.
 */
package app.offline;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendelix.framework.views.DialogButtonBar;
import com.zendelix.showcase.offline.DownloadState;
import com.zendelix.showcase.offline.SaveOfflineService;

import de.alpstein.alpregio.HochschwarzwaldAndroid.R;

import androidx.core.app.NotificationManagerCompat;

import dialogs.AlertDialogData;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import binding.LayoutBinding;

import completion.OfflineSaveCompletion;

import formatting.OoiFormatter;

public class SaveOfflineDialogFragment extends AlertDialogData {

    private ProgressBar progressBar;
    private TextView titleView;
    private TextView subtitleView;
    private TextView messageView;
    private TextView percentView;

    private BroadcastReceiver downloadReceiver;

    public static SaveOfflineDialogFragment newInstance() {
        return new SaveOfflineDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutBinding layoutBinding = LayoutBinding.inflate(R.layout.fragment_save_offline_dialog, inflater, container);
        progressBar = layoutBinding.findView(R.id.activity_saveoffline_progressbar);
        titleView = layoutBinding.findView(R.id.activity_saveoffline_textview_title);
        subtitleView = layoutBinding.findView(R.id.activity_saveoffline_textview_subtitle);
        messageView = layoutBinding.findView(R.id.activity_saveoffline_textview_message);
        percentView = layoutBinding.findView(R.id.activity_saveoffline_textview_percent);

        DialogButtonBar dialogButtonBar = layoutBinding.findView(R.id.dialog_button_bar);
        dialogButtonBar.setPositiveButtonClickListener(this::onOkClicked);
        dialogButtonBar.setNegativeButtonClickListener(this::onCancelClicked);

        // Created here rather than in onResume because its callbacks write to the views bound just
        // above, which must exist before any broadcast is delivered.
        downloadReceiver = new DownloadProgressReceiver() {

            @Override
            public void onDownloadSuccess(DownloadState downloadState) {
                Toast.makeText(getContext(), downloadState.getMessage(), Toast.LENGTH_LONG).show();
                OfflineSaveCompletion.onSaveSucceeded(getActivity());
                dismiss();
            }

            @Override
            public void onDownloadProgress(DownloadState downloadState) {
                // A negative progress means no known fraction: the bar becomes indeterminate and
                // both the percent text and the bar are fed 0, so -1 shows as 0 while 42 is shown
                // and set as 42.
                boolean indeterminate = downloadState.getProgress() < 0;

                progressBar.setIndeterminate(indeterminate);
                titleView.setText(downloadState.getTitle());

                String subtitle = downloadState.getSubtitle();
                // A null subtitle hides the row rather than showing empty text; a non-null one
                // makes it visible again, since an earlier update may have hidden it.
                if (subtitle == null) {
                    subtitleView.setVisibility(View.GONE);
                } else {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(subtitle);
                }

                messageView.setText(downloadState.getMessage());

                int progress = !indeterminate ? downloadState.getProgress() : 0;
                percentView.setText(OoiFormatter.create(requireContext()).percentFormatter().format(progress).text());
                progressBar.setProgress(progress);
            }

            @Override
            public void onDownloadFail(DownloadState downloadState) {
                Toast.makeText(getContext(), downloadState.getMessage(), Toast.LENGTH_LONG).show();
                dismiss();
            }

            @Override
            public void onDownloadCancel(DownloadState downloadState) {
                dismiss();
            }
        };

        return layoutBinding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before the service is asked to broadcast, so any state it sends in answer to
        // the request below reaches this receiver.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(downloadReceiver, DownloadProgressReceiver.createIntentFilter());

        // If no save is running there is nothing to show, so the dialog closes itself on any
        // resume after the service has stopped.
        if (SaveOfflineService.isRunning()) {
            requireContext().startService(new Intent(getContext(), SaveOfflineService.class).putExtra("broadcast_progress", true));
        } else {

            dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused no updates reach the views; the next onResume re-registers and asks for
        // progress again.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(downloadReceiver);
    }

    private void onOkClicked(View v) {
        dismiss();
    }

    private void onCancelClicked(View v) {
        // Without a context the service cannot be reached, but the dialog is still dismissed;
        // otherwise the service gets a cancel request and notification 900 is removed.
        if (getContext() != null) {
            getContext().startService(new Intent(getContext(), SaveOfflineService.class).putExtra("cancel", true));
            NotificationManagerCompat.from(getContext()).cancel(900);
        }
        dismiss();
    }
}
