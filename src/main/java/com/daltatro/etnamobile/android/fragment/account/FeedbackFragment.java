/*
 * Collects a feedback subject, body, optional contact details and up to five picked PNG
 * screenshots, and sends them as one FeedbackMessage. Each text field and the screenshot strip
 * shows a remaining-count label kept by a CountWatcher. Tapping a screenshot toggles it into a
 * pending-delete set. While that set is non-empty, the main toolbar is swapped for a remove-items
 * toolbar that can cancel the selection or delete the chosen images. The done action checks that
 * subject and body are non-blank, sends the message, and on a successful FEEDBACK response
 * finishes the hosting activity.
 */
package com.daltatro.etnamobile.android.fragment.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.Base.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.FeedbackData;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.BaseFragment;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.messaging.messages.rest.FeedbackMessage;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackFragment extends BaseFragment {

    /**
     * Tracks a count between 0 and max and writes the remaining amount into a label. For example,
     * with max 5 and current 4, incCount moves current to 5 and shows 0. A further incCount asks
     * for 6, which is rejected: it returns false and leaves current and the label unchanged.
     */
    private class CountWatcher {
        int max;
        int current;
        TextView view;

        public CountWatcher(TextView v, int max) {
            this.view = v;
            this.max = max;
            // The label starts at max because current starts at 0.
            this.view.setText(String.valueOf(max));
        }

        public boolean setCount(int count) {
            if ((count < 0) || (count > max)) return false;
            this.current = count;
            //Update view
            this.view.setText(String.valueOf(max - current));
            return true;
        }

        public boolean incCount() {
            return setCount(current + 1);
        }

        public boolean decCount() {
            return setCount(current - 1);
        }
    }

    /**
     * The field initializers call getView(), so an instance can only be built once the fragment's
     * view exists. mainMenu is left unset here and filled in by initMenu.
     */
    private class ControlsViewHolder {
        public EditText feedbackSubject = (EditText) getView().findViewById(R.id.feedbackSubject);
        public EditText feedbackText = (EditText) getView().findViewById(R.id.feedbackText);
        public EditText feedbackContactDetails = (EditText) getView().findViewById(R.id.feedbackContactDetails);

        public TextView feedbackSubjectCounter = (TextView) getView().findViewById(R.id.feedbackSubjectCounter);
        public TextView feedbackTextCounter = (TextView) getView().findViewById(R.id.feedbackTextCounter);
        public TextView feedbackContactCounter = (TextView) getView().findViewById(R.id.feedbackContactCounter);
        public TextView feedbackScreenshotsCounter = (TextView) getView().findViewById(R.id.feedbackScreenshotsCounter);
        public Button feedbackAttachScreenshots = (Button) getView().findViewById(R.id.feedbackAttachScreenshots);
        public LinearLayout screenshotBar = (LinearLayout) getView().findViewById(R.id.screenshotBar);

        public Toolbar mainMenu;
        public Toolbar removeItemsMenu = (Toolbar) getView().findViewById(R.id.removeItemsToolbar);
    }

    /**
     * Updates the counter from the field's length after every edit. Because each field also
     * carries a LengthFilter of the same max, setCount is not rejected by typed input. For
     * example, a 30-character subject shows 170.
     */
    private class FeedbackTextWatcher implements TextWatcher {
        private CountWatcher countWatcher;

        public FeedbackTextWatcher(CountWatcher countWatcher) {
            this.countWatcher = countWatcher;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            countWatcher.setCount(s.length());
        }
    }

    private static final int SUBJECT_MAX_CHARS = 200;
    private static final int FEEDBACK_TEXT_MAX_CHARS = 10000;
    private static final int CONTACTS_MAX_CHARS = 200;
    private static final int SCREENSHOTS_MAX_COUNT = 5;

    /**
     * Request code that lets onActivityResult recognise results from the image chooser.
     */
    private static final int PICK_IMAGE = 9263;

    private ControlsViewHolder vh;

    /**
     * Counts attached screenshots; it gates both adding images and enabling the attach button.
     */
    private CountWatcher screensCountWatcher;

    /**
     * Maps each thumbnail view to its image URI string; the map's values become the attachment
     * list when sending.
     */
    private Map<ImageView, String> screenshots;
    /**
     * The set of thumbnails selected for removal; only the keys matter, and every value is an
     * empty string.
     */
    private Map<ImageView, String> screenshotsToDelete;

    public FeedbackFragment() {
        super(Arrays.asList(ResponseType.FEEDBACK));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feedback_form, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view holder must exist before initMenu runs, because initMenu stores the toolbar
        // into it.
        vh = new ControlsViewHolder();
        if (getActivity() instanceof BaseToolbarActivity) {
            Toolbar toolbar = ((BaseToolbarActivity) getActivity()).getToolbar();
            initMenu(toolbar);
        }
        initRemoveItemsMenu();

        vh.feedbackSubject.addTextChangedListener(new FeedbackTextWatcher(new CountWatcher(vh.feedbackSubjectCounter, SUBJECT_MAX_CHARS)));
        vh.feedbackText.addTextChangedListener(new FeedbackTextWatcher(new CountWatcher(vh.feedbackTextCounter, FEEDBACK_TEXT_MAX_CHARS)));
        vh.feedbackContactDetails.addTextChangedListener(new FeedbackTextWatcher(new CountWatcher(vh.feedbackContactCounter, CONTACTS_MAX_CHARS)));

        vh.feedbackSubject.setFilters(new InputFilter[]{new InputFilter.LengthFilter(SUBJECT_MAX_CHARS)});
        vh.feedbackText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(FEEDBACK_TEXT_MAX_CHARS)});
        vh.feedbackContactDetails.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CONTACTS_MAX_CHARS)});

        // Screenshots use the same counter type as the text fields, but they are counted by
        // explicit inc and dec calls rather than by text length.
        screensCountWatcher = new CountWatcher(vh.feedbackScreenshotsCounter, SCREENSHOTS_MAX_COUNT);

        vh.feedbackAttachScreenshots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/png");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.attachScreenshotsMobile)),
                        PICK_IMAGE);
            }
        });

        screenshots = new HashMap<ImageView, String>();
        screenshotsToDelete = new HashMap<ImageView, String>();

        // With nothing selected yet, this shows the main toolbar and hides the remove-items one.
        updateMenu();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK){
            // A cancelled chooser or a result without a URI adds nothing.
            if((data == null)||(data.getData()==null)){
                return;
            }

            Uri imageUri = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                if (bitmap == null) return;

                ImageView imageView = new ImageView(getActivity());
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageBitmap(bitmap);
                imageView.setBackgroundResource(R.drawable.option_select_background);

                int padding = getResources().getDimensionPixelSize(R.dimen.selectedLegStroke);
                imageView.setPadding(padding, padding, padding, padding);

                // The thumbnail is placed and recorded only when the counter accepts one more, so
                // a sixth image is loaded but never shown or sent. New images go to index 0, so
                // the newest appears first.
                if (screensCountWatcher.incCount()){
                    vh.screenshotBar.addView(imageView, 0);
                    screenshots.put(imageView, imageUri.toString());
                    updateAttachScreenshotsButton();
                }

                // Each tap toggles the thumbnail in or out of the delete selection. Its selected
                // state drives the background drawable, and the toolbars are refreshed after each
                // tap.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!screenshotsToDelete.containsKey(v)) {
                            //Add to delete
                            screenshotsToDelete.put((ImageView)v, "");
                            v.setSelected(true);
                        } else {
                            //Remove from delete
                            screenshotsToDelete.remove(v);
                            v.setSelected(false);
                        }

                        updateMenu();
                    }
                });
            } catch (Exception ex) {
                Logger.printToLog(ex);
            }
        }
    }

    private void updateAttachScreenshotsButton() {
        // The attach button turns off once the count reaches max and turns back on after a delete
        // brings it below max.
        vh.feedbackAttachScreenshots.setEnabled(screensCountWatcher.current < screensCountWatcher.max);
    }

    private void updateMenu() {
        // Any selection hides the main toolbar and shows the remove-items toolbar, whose title is
        // the number of selected images.
        boolean deletingNotEmpty = !screenshotsToDelete.isEmpty();

        vh.mainMenu.setVisibility(deletingNotEmpty ? View.GONE : View.VISIBLE);
        vh.removeItemsMenu.setVisibility(deletingNotEmpty ? View.VISIBLE : View.GONE);
        vh.removeItemsMenu.setTitle(String.valueOf(screenshotsToDelete.size()));
    }

    @Override
    public void initMenu(Toolbar mainMenu) {
        vh.mainMenu = mainMenu;

        mainMenu.setTitle(R.string.feedbackTitleMobile);
        // The host toolbar's existing items are cleared before the done menu is inflated, so only
        // this screen's action remains.
        mainMenu.getMenu().clear();
        mainMenu.inflateMenu(R.menu.done_menu);

        mainMenu.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.doneBtn:
                        // The keyboard is dismissed from all three fields before validation, which
                        // may show an alert.
                        hideKeyboard(vh.feedbackContactDetails, vh.feedbackSubject, vh.feedbackText);
                        processSendAction();
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    private void initRemoveItemsMenu(){
        vh.removeItemsMenu.setTitleTextColor(((BaseToolbarActivity) getActivity()).getColorById(R.attr.textView_textColor));
        vh.removeItemsMenu.setBackgroundColor(((BaseToolbarActivity) getActivity()).getColorById(R.attr.orangeButtonColor));
        vh.removeItemsMenu.setNavigationIcon(R.drawable.action_cancel);
        // The navigation (cancel) button clears every thumbnail's selected state and empties the
        // selection without removing any image.
        vh.removeItemsMenu.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ImageView imageView : screenshotsToDelete.keySet()) {
                    imageView.setSelected(false);
                }

                screenshotsToDelete.clear();
                updateMenu();
            }
        });

        vh.removeItemsMenu.getMenu().clear();
        vh.removeItemsMenu.inflateMenu(R.menu.delete_menu);
        vh.removeItemsMenu.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.deleteBtn:
                        // Each selected thumbnail is removed from the strip and from the
                        // attachment map only when the counter can decrement. The selection is
                        // then cleared and the button and toolbars are refreshed.
                        for (ImageView imageView : screenshotsToDelete.keySet()) {
                            if (screensCountWatcher.decCount()) {
                                vh.screenshotBar.removeView(imageView);
                                screenshots.remove(imageView);
                            }
                        }

                        screenshotsToDelete.clear();
                        updateAttachScreenshotsButton();
                        updateMenu();
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    @Override
    protected void onMessageOk(Response response) {
        hideAlert();

        switch (response.getResponseType()) {
            case FEEDBACK:
                // On a successful FEEDBACK response the hosting activity is closed; the toast is
                // built from the activity reference taken before finish takes effect.
                getActivity().finish();
                Toast.makeText(getActivity(), getString(R.string.feedbackSuccessMobile), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean onMessageError(Response response) {
        hideAlert();

        return super.onMessageError(response);
    }


    private void processSendAction(){
        if (readyToSubmit()) {
            List<String> screenshotsList = new ArrayList<String>();
            // Attachments are taken from a HashMap, so their order does not follow the order in
            // which they were picked.
            screenshotsList.addAll(screenshots.values());

            try {
                FeedbackMessage feedbackMessage = new FeedbackMessage(
                        new FeedbackData(AccountInfoStoreManager.getTicket(),
                                   vh.feedbackContactDetails.getText().toString(),
                                   vh.feedbackSubject.getText().toString(),
                                   vh.feedbackText.getText().toString(),
                                   screenshotsList));

                showProgressDialog(R.string.sendingProgress);
                sendMessage(feedbackMessage);
            } catch (SessionData.NotFoundException e) {
                // A missing session is reported to DataManager. Any other exception while building
                // or sending the message closes the progress dialog and shows the
                // attachment-too-large alert.
                DataManager.getInstance().notifySessionDataNotFound(e);
            } catch (Exception ex) {
                //Alert about attachment too large or something else
                hideAlert();
                alertDialog = AlertBuilder.createSimpleAlert(getActivity(), getString(R.string.errorTitle, getString(R.string.applicationNameMobile)),
                        getString(R.string.feedbackAttachmentTooLargeMobile));
                alertDialog.show();
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
            }
        } else {
            // Shown when subject or body is blank; contact details are optional.
            alertDialog = AlertBuilder.createSimpleAlert(getActivity(), R.string.FeedbackNotFilledTitleIOS, R.string.FeedbackNotFilledMessageIOS);
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
        }
    }


    private boolean readyToSubmit() {
        // Trimming makes a whitespace-only subject or body count as empty.
        boolean isSubjectEmpty = vh.feedbackSubject.getText().toString().trim().isEmpty();
        boolean isFeedbackTextEmpty = vh.feedbackText.getText().toString().trim().isEmpty();

        return !isSubjectEmpty && !isFeedbackTextEmpty;
    }
}
