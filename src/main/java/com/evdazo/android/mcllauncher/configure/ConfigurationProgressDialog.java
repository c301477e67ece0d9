/*
 * Shows a progress dialog for one configuration request and drives it. setArguments turns the
 * "data" string into a ConfigurationProgressModel chosen by function name. onCreateView fills and
 * sizes the views from that model, and onStart starts a ConfigurationAsyncTask once, which reports
 * back through updateDisplay with ProgressStatus values. A null model, meaning the payload was not
 * recognised or not allowed here, gives an explanatory message, a hidden progress bar and a dialog
 * that cannot be cancelled. Cancelling stops the task and finishes the host activity, and
 * dismissal asks the StagingActivity to refresh its tab count. setArguments must run before
 * onCreateView and onStart, because both read the model and the sizes it stores.
 */
package com.evdazo.android.mcllauncher.configure;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.mcllauncher.R;
import com.evdazo.android.mcllauncher.configure.ConfigurationAsyncTask.CONFIGURATION_RESULT;
import com.evdazo.android.mcllauncher.configure.model.ConfigurationPayload;
import com.evdazo.android.mcllauncher.configure.model.ConfigurationProgressModel;
import com.evdazo.android.mcllauncher.configure.model.ConfigurationProgressModel.STEP_STATE;
import com.evdazo.intent.Const;
import com.evdazo.util.StringUtil;

public class ConfigurationProgressDialog extends DialogFragment {


  /**
   * Null when makeConfigurationProgressModel did not recognise the payload, so every use checks it
   * before reading steps.
   */
  private ConfigurationProgressModel configurationProgressModel;
  private ProgressBar progressBar;
  private TextView headerTextView;
  private TextView stepText;
  private String data;
  /**
   * Created only once in onStart, so starting the fragment again does not launch a second task.
   */
  private ConfigurationAsyncTask configurationAsyncTask;
  /**
   * These defaults hold until setArguments overwrites them, and a missing Bundle key then reads as
   * 0. The header and progress bar each get a quarter of minimumHeight and the step text gets
   * half.
   */
  int minimumWidth = 100;
  int minimumHeight = 100;
  int marginTop = 50;
  int marginLeft = 50;
  private Button close_button;
  private Button cancel_button;
  /**
   * Status icons are decoded once in onCreate, and getBitmapForState picks one by STEP_STATE.
   */
  private Bitmap TODO;
  private Bitmap FAIL;
  private Bitmap SUCCESS;
  private Bitmap PROG;
  private Bitmap WARN;

  /**
   * Immutable progress report passed from the task to updateDisplay. A stepId of -1 means the bar
   * is filled to the model's total, and result stays null unless the five-argument constructor
   * supplies it.
   */
  public static class ProgressStatus {

    final int stepId;
    final int totalSteps;
    final STEP_STATE stepState;
    final String message;
    final CONFIGURATION_RESULT result;

    public ProgressStatus(int stepId,
                          int totalSteps,
                          STEP_STATE stepState,
                          String message) {
      this(stepId, totalSteps, stepState, message, null);
    }

    public ProgressStatus(int stepId,
                          int totalSteps,
                          STEP_STATE stepState,
                          String message,
                          CONFIGURATION_RESULT result) {
      this.stepId = stepId;
      this.totalSteps = totalSteps;
      this.stepState = stepState;
      this.message = message;
      this.result = result;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    TODO = BitmapFactory.decodeResource(getResources(), R.drawable.conf_todo);
    FAIL = BitmapFactory.decodeResource(getResources(), R.drawable.conf_fail);
    SUCCESS = BitmapFactory.decodeResource(getResources(), R.drawable.conf_success);
    PROG = BitmapFactory.decodeResource(getResources(), R.drawable.conf_prog);
    WARN = BitmapFactory.decodeResource(getResources(), R.drawable.conf_warn);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The title feature must be requested before the dialog's content is attached, which is why it
    // is done at view creation.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    getDialog().setCanceledOnTouchOutside(false);
    View rootView = inflater.inflate(R.layout.configuration_dialog, container, false);

    headerTextView = (TextView) rootView.findViewById(R.id.popupTitle);
    stepText = (TextView) rootView.findViewById(R.id.stepText);
    progressBar = (ProgressBar) rootView.findViewById(R.id.configurationProgress);
    close_button = (Button) rootView.findViewById(R.id.close_button);
    cancel_button = (Button) rootView.findViewById(R.id.cancelConfig);

    // Both buttons go through Dialog.cancel, so onCancel's teardown runs whichever one is pressed.
    cancel_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getDialog().cancel();
      }
    });

    close_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getDialog().cancel();
      }
    });


    if (configurationProgressModel != null) {
      progressBar.setMax(configurationProgressModel.totalSteps());

      headerTextView.setText(configurationProgressModel.getConfigurationTitle());
      // With zero steps there is no first step to label, and iterator().next() would throw on the
      // empty collection, so a fixed text is shown instead.
      stepText.setText(configurationProgressModel.totalSteps() == 0 ? "Already applied" :
          configurationProgressModel.allSteps().iterator().next().getLabel());
      // Example: minimumHeight 400 gives a header 100 high, step text 200 high and a progress bar
      // 100 high.
      ViewGroup.LayoutParams headerTextViewLayoutParams = headerTextView.getLayoutParams();
      headerTextViewLayoutParams.height = minimumHeight / 4;
      headerTextViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      headerTextView.setLayoutParams(headerTextViewLayoutParams);

      ViewGroup.LayoutParams stepTextLayoutParams = stepText.getLayoutParams();
      stepTextLayoutParams.height = minimumHeight / 2;
      stepTextLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      stepText.setLayoutParams(stepTextLayoutParams);

      // The cast below assumes the progress bar's parent in configuration_dialog is a
      // RelativeLayout; any other parent type would throw ClassCastException.
      ViewGroup.LayoutParams progressBarLayoutParams = progressBar.getLayoutParams();
      progressBarLayoutParams.height = minimumHeight / 4;
      progressBarLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

      ((RelativeLayout.LayoutParams) progressBarLayoutParams).leftMargin = 25;
      ((RelativeLayout.LayoutParams) progressBarLayoutParams).rightMargin = 25;

      progressBar.setLayoutParams(progressBarLayoutParams);

    } else {
      headerTextView.setText("");
      stepText.setText("This staging request cannot be processed by this device.");
      progressBar.setVisibility(View.GONE);
    }

    rootView.setMinimumWidth(minimumWidth);
    rootView.setMinimumHeight(minimumHeight);

    // Forces the window to measure again, so the minimum size set on the root view takes effect.
    getDialog().getWindow().
        getDecorView().
        requestLayout();

    return rootView;
  }

  /**
   * Overridden so that each new Bundle also rebuilds the model. The Bundle must not be null,
   * because its keys are read directly.
   */
  public void setArguments(Bundle arguments) {
    super.setArguments(arguments);
    this.data = arguments.getString("data");
    this.minimumWidth = arguments.getInt("minimumWidth");
    this.minimumHeight = arguments.getInt("minimumHeight");
    this.marginTop = arguments.getInt("marginTop");
    this.marginLeft = arguments.getInt("marginLeft");

    this.configurationProgressModel = makeConfigurationProgressModel(data);
  }

  /**
   * Maps the payload's function name to a title, a function code and a cancellable flag. DPR, STG
   * and LDR are accepted only in agent context with pairing enabled; otherwise no later branch
   * matches them and null is returned. LDR maps to the code "LPR", and only MANUAL_PAIRING is
   * cancellable.
   */
  public static ConfigurationProgressModel makeConfigurationProgressModel(String data) {
    ConfigurationPayload configurationPayload = new ConfigurationPayload(data);

    if (("DPR".equals(configurationPayload.getFunctionName())) &&
        Const.isAgentContext() && CloudUtils.isPairingEnabled()) {
      return new ConfigurationProgressModel("Staging", configurationPayload, "DPR", false);
    } else if (("STG".equals(configurationPayload.getFunctionName())) &&
        Const.isAgentContext() && CloudUtils.isPairingEnabled()) {
      return new ConfigurationProgressModel("Staging", configurationPayload, "STG", false);
    } else if (("LDR".equals(configurationPayload.getFunctionName())) &&
        Const.isAgentContext() && CloudUtils.isPairingEnabled()) {
      return new ConfigurationProgressModel("Registration", configurationPayload, "LPR", false);
    } else if ("DWN".equals(configurationPayload.getFunctionName())) {
      return new ConfigurationProgressModel("Wifi", configurationPayload,
          "DWN", false);
    } else if ("SET".equals(configurationPayload.getFunctionName())) {
      return new ConfigurationProgressModel("Configure", configurationPayload,
          "SET", false);
    } else if ("APP".equals(configurationPayload.getFunctionName())) {
      return new ConfigurationProgressModel("Launch App", configurationPayload,
          "APP", false);
    } else if ("CPF".equals(configurationPayload.getFunctionName())) {
      return new ConfigurationProgressModel("Copy File", configurationPayload,
          "CPF", false);
    } else if ("UNPAIRING".equals(configurationPayload.getFunctionName())) {
      return new ConfigurationProgressModel("Unpairing", configurationPayload,
          "UNPAIRING", false);
    } else if ("MANUAL_PAIRING".equals(configurationPayload.getFunctionName())) {
      return new ConfigurationProgressModel("Pairing", configurationPayload,
          "MANUAL_PAIRING", true);
    } else {
      return null;
    }

  }

  @Override
  public void onStart() {
    super.onStart();
    // With no model the dialog is never cancellable. The cancel button's visibility follows this
    // flag through the override below.
    setCancelable(configurationProgressModel != null &&
        configurationProgressModel.isCancellable());
    if (configurationAsyncTask == null) {
      configurationAsyncTask = new ConfigurationAsyncTask(this);
      // The task is started even when the model is null and receives it as it is.
      configurationAsyncTask.execute(configurationProgressModel);
    }

  }

  @Override
  public void onCancel(DialogInterface dialogInterface) {
    super.onCancel(dialogInterface);
    // cancel(true) allows the worker thread to be interrupted, and the hosting activity is
    // finished along with the dialog.
    configurationAsyncTask.cancel(true);
    getActivity().finish();
    dismiss();
  }

  /**
   * Overridden so the cancel button is shown only when cancelling is allowed. getDialog must
   * already exist, which holds when onStart calls this.
   */
  @Override
  public void setCancelable(boolean cancelable) {
    super.setCancelable(cancelable);
    getDialog().findViewById(R.id.cancelConfig).
        setVisibility(cancelable ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // getActivity returns null once the fragment is detached, hence the check. The cast requires
    // the host to be a StagingActivity.
    final StagingActivity activity = (StagingActivity) getActivity();
    if (activity != null) {
      activity.updateTabCount();
    }
  }

  /**
   * Called with each status from the task. Example: stepId 3 with totalSteps 5 sets max 5 and
   * progress 3. Any state other than IN_PROGRESS and SUCCESS, such as a failure, warning or
   * NOT_SUPPORTED, ends the run: the bar is hidden, the close button is shown and a red line may
   * be added.
   */
  public void updateDisplay(ProgressStatus progressStatus) {
    if (configurationProgressModel == null) return;
    if (progressStatus.stepId == -1) {
      progressBar.setProgress(configurationProgressModel.totalSteps());
    } else {
      progressBar.setMax(progressStatus.totalSteps);
      progressBar.setProgress(progressStatus.stepId);
    }
    if (progressStatus.stepState == STEP_STATE.IN_PROGRESS) {
      // Shows the model's label for the step when it has one, and otherwise falls back to the
      // status message.
      if (configurationProgressModel.getStep(progressStatus.stepId) != null) {
       stepText.setText(configurationProgressModel.
            getStep(progressStatus.stepId).getLabel());
      } else if (progressStatus.message != null){
        stepText.setText(progressStatus.message);
      }

    } else if (progressStatus.stepState == STEP_STATE.SUCCESS) {
      // Success leaves the display unchanged
    } else {
      progressBar.setVisibility(View.GONE);
      close_button.setVisibility(View.VISIBLE);

      // Adds to the existing text, so the last step label stays visible above the red error line.
      // The combined string is read as HTML.
      if (!StringUtil.isEmpty(progressStatus.message)) {
        String oldMessage = stepText.getText().toString();
        String message = oldMessage+"<br><font color='#EE0000'>" + progressStatus.message + "</font>";
        stepText.setText(Html.fromHtml(message));
      } else if (progressStatus.stepState == STEP_STATE.NOT_SUPPORTED) {
        String oldMessage = stepText.getText().toString();
        String message = oldMessage+"<br><font color='#EE0000'>Not supported on this device</font>";
        stepText.setText(Html.fromHtml(message));
      }
    }
  }

  /**
   * Returns null for any state without an icon, such as NOT_SUPPORTED.
   */
  private Bitmap getBitmapForState(STEP_STATE stepState) {
    switch (stepState) {
      case TODO:
        return TODO;
      case SUCCESS:
        return SUCCESS;
      case FAILED:
        return FAIL;
      case IN_PROGRESS:
        return PROG;
      case WARNING:
        return WARN;
    }
    return null;
  }


}
