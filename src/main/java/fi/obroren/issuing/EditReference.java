/*
 * Runs a screen for editing the user reference of a card purchase, either an authorization or a
 * transaction, together with an optional project code and cost centre. onCreate reads the purchase
 * from the launching intent or from the saved bundle, fills the two drop-downs, and on a fresh
 * start requests earlier reference templates for the card. saveReference validates the fields,
 * then either posts the reference at once or sends project and cost centre updates to a
 * ReferenceLoadListener. handleResponse merges template results into the previous-reference list.
 * Once the reference is posted, it may store the new text as a template, returns the choices in
 * the result intent and closes. Selections, lists and edited text survive recreation through
 * onSaveInstanceState.
 */
package fi.obroren.issuing;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.EnumCodes;

import app.http.ApiResult;
import app.http.ModeRequestTask;
import app.http.ResponseCallback;
import app.http.ServerRequestTask;

import app.base.EditReferenceClickListener;
import app.base.EditReferenceDataHelper;
import app.base.EditReferenceItemClickListener;
import app.base.IssuingBaseActivity;
import app.base.ReferenceLoadListener;
import app.base.SpinnerDataCallback;

import app.tasks.DispatchRunnable;

import fi.obroren.IssuingApplication;
import fi.obroren.issuing.adapter.CostCenterSpinnerAdapter;
import fi.obroren.issuing.adapter.CostCentreSpinnerItem;
import fi.obroren.issuing.adapter.ProjectSpinnerAdapter;
import fi.obroren.issuing.adapter.ProjectSpinnerItem;
import fi.obroren.issuing.adapter.SpinnerItem;
import fi.obroren.issuing.widget.IssuingAutoCompleTextView;
import fi.obroren.model.CostCentre;
import fi.obroren.model.ProjectCode;
import fi.obroren.model.ReferenceTemplate;

import fi.sbusiness.mobiili.release.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import app.ui.CallClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class EditReference extends IssuingBaseActivity implements ResponseCallback {
    public static final int defaultCode = 0;
    
    /**
     * Reference strings shown as clickable lines. handleResponse adds a template only when no
     * equal string is already present, and the list is saved to and restored from the bundle.
     */
    public ArrayList previousReferences = new ArrayList();
    /**
     * Whether the previous-reference scroll view was open. On recreation onCreate reopens it and
     * posts a DispatchRunnable for it.
     */
    public boolean previousReferencesVisible;
    public String cardId = "";
    public String authorizationId = "";
    public String transactionId = "";
    public String placeOfBusiness = "";
    public Date authorizationTime;
    public double amount = 0;
    /**
     * Reference as it arrived. After posting, it is compared with cardUserReferenceEdited to
     * decide whether the edited text should be stored as a new template.
     */
    public String cardUserReference = "";
    /**
     * Edited reference text that postReference sends and that is returned to the caller.
     * onSaveInstanceState refreshes it from the edit field.
     */
    public String cardUserReferenceEdited = "";
    
    public ProjectCode defaultProjectCode;
    public CostCentre defaultCostCentre;
    
    /**
     * onCreate fills this from the intent or bundle, falling back to the default and then to the
     * adapter's no-selection item. An empty Token is treated as no choice when results are
     * returned.
     */
    public ProjectCode selectedProjectCode;
    public CostCentre selectedCostCentre;
    
    /**
     * Lists that saveReference checks the selections against. They are restored from the bundle,
     * and onCreate starts a reload when either one is empty.
     */
    public ArrayList costCentreList = new ArrayList();
    public ArrayList projectList = new ArrayList();

    public TextView projectTitleView;
    public TextView costCentreTitleView;
    public IssuingAutoCompleTextView projectField;
    public IssuingAutoCompleTextView costCentreField;

    public CostCenterSpinnerAdapter costCentreAdapter;
    public ProjectSpinnerAdapter projectAdapter;
    
    /**
     * Passed to the SpinnerDataCallback that onCreate creates for loading both lists.
     */
    public EditReferenceDataHelper spinnerCallback;
    /**
     * Receives both list requests. It is created only on a fresh start or when a restored list is
     * empty.
     */
    public SpinnerDataCallback spinnerLoader;
    /**
     * Receives the project and cost centre update requests. A new listener is built on every save
     * that passes validation.
     */
    public ReferenceLoadListener saveTarget;
    
    @Override
    public final void handleResponse(ApiResult result) {
        // Every result first hides the progress spinner that saveReference shows.
        hideSpinner();
        switch (EnumCodes.ordinal(result.status)) {
        case 0:
            switch (EnumCodes.ordinal(result.requestCode)) {
            case 13:
                // Reference templates used earlier with the card
                ReferenceTemplate[] templates = ReferenceTemplate.fromJson(result.message);
                // Each template is added only if no equal string is present. For example, existing
                // [A] and templates [A, B, B] leave [A, B], because the second B matches the one
                // just added.
                if (templates != null) {
                    boolean exists;
                    for (int i = 0; i < templates.length; i++) {
                        exists = false;
                        String template = templates[i].ReferenceTemplate;
                        Iterator it = previousReferences.iterator();
                        while (it.hasNext()) {
                            if(((String)it.next()).equals(template)){
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            previousReferences.add(template);
                        }
                    }
                }
                // Called even when parsing gives null, so the holder still gets lines for any
                // references already in the list.
                showPreviousReferences();
                break;
            case 25:
                // The reference has been posted
                if(!cardUserReferenceEdited.equals(cardUserReference)) { 
                    // The new value needs to be saved
                    boolean exists = false;
                    // The linear scan keeps the template list free of duplicates. If the edited
                    // text is already known, no template request is sent.
                    Iterator it = previousReferences.iterator();
                    while (it.hasNext()) {
                        if(((String)it.next()).equals(cardUserReferenceEdited)){
                            exists = true;
                            break;
                        }
                    }
                    if(!exists){
                        IssuingApplication application = (IssuingApplication) getApplication();
                        ModeRequestTask task = new ModeRequestTask(application, this, "", 0);
                        task.requestCode = 29;
                        task.path = "referenceTemplate";
                        task.deviceId = cardId;
                        try {
                            // With an empty body, the JSON payload is built from the card id and
                            // the edited text; otherwise the body itself is parsed as the payload.
                            if (task.body.equals("")) {
                                task.payload.put("CardId", cardId);
                                task.payload.put("ReferenceTemplate", cardUserReferenceEdited);
                            } else {
                                task.payload = new JSONObject(task.body);
                            }
                        } catch (JSONException e) {
                            // Marks the request as failed
                            task.result = new ApiResult(task.requestCode, task.deviceId, task.sessionId);
                            task.result.status = 9;
                        }
                        // The task still executes after a JSONException, carrying the status 9
                        // result set above. It is not awaited, because the screen finishes right
                        // after.
                        task.execute();
                    }
                }
                
                // resultIntent comes from the base activity; onBackPressed also fills it.
                Intent data = resultIntent;
                data.putExtra("CARD_ID", cardId);
                // An empty Token is returned as null, so the caller sees no choice instead of a
                // no-selection item.
                data.putExtra("PROJECT_CODE", TextUtils.isEmpty(selectedProjectCode.Token) ? null : selectedProjectCode);
                data.putExtra("COST_CENTRE", !TextUtils.isEmpty(selectedCostCentre.Token) ? selectedCostCentre : null);
                data.putExtra("AUTHORIZATION_ID", authorizationId);
                data.putExtra("TRANSACTION_ID", transactionId);
                data.putExtra("CARD_USER_REFERENCE", cardUserReferenceEdited);
                setResult(RESULT_OK, data);
                finish();
                break;
            }
            break;
        case 1:
            // Shows the message, sets result code 2 instead of RESULT_OK, and closes without
            // returning the choices.
            showToast(getString(R.string.aa_cannot_save_reference_because_deleted_authorization));
            setResult(2);
            finish();
            break;
        default:
            // Statuses other than 0 and 1 are left to the base activity.
            super.handleResponse(result);
        }
    }
    
    /**
     * Validates both drop-downs, then sends the data for cardId; executePendingRequest calls this
     * again with the same value. Every check runs before returning, so both fields can show errors
     * at the same time.
     */
    public final void saveReference(String cardId) {
        IssuingApplication application = (IssuingApplication) getApplication();
        showSpinner();
        boolean showProject = projectField.getVisibility() == View.VISIBLE;
        boolean showCostCentre = costCentreField.getVisibility() == View.VISIBLE;
        boolean error = false;

        // A visible field must not be empty.
        if (showCostCentre && TextUtils.isEmpty(costCentreField.getText())) {
            costCentreField.setError(getString(R.string.aa_mandatory_field));
            error = true;
        }
        
        if (showProject && TextUtils.isEmpty(projectField.getText())) {
            projectField.setError(getString(R.string.aa_mandatory_field));
            error = true;
        }

        // When its field is visible, a selection with a Token must still be one of the loaded
        // items.
        if (!TextUtils.isEmpty(selectedProjectCode.Token) && showProject
                && !projectList.contains(selectedProjectCode)) {
            projectField.setError(getString(R.string.aa_error_title));
            error = true;
        }

        // The field text must equal the label of the current selection, so text typed without
        // picking an item is rejected. This check runs even when the field is hidden; there,
        // onCreate set the text to the selection's label.
        if (!ProjectSpinnerItem.formatLabel(selectedProjectCode).equals(projectField.getText().toString())) {
            projectField.setError(getString(R.string.aa_error_title));
            error = true;
        }
        
        if (!TextUtils.isEmpty(selectedCostCentre.Token) && showCostCentre) {
            if (!costCentreList.contains(selectedCostCentre)) {
                costCentreField.setError(getString(R.string.aa_error_title));
                error = true;
            }
        }
        
        // Same label check for the cost centre, also run when its field is hidden.
        if (!CostCentreSpinnerItem.formatLabel(selectedCostCentre).equals(costCentreField.getText().toString())) {
            costCentreField.setError(getString(R.string.aa_error_title));
            error = true;
        }
        
        // The spinner is hidden here because no request will reach handleResponse to hide it.
        if (error) {
            hideSpinner();
            return;
        }
        
        boolean isPostingData = showProject || showCostCentre;
        // The listener receives the number of visible fields: 0, 1 or 2. For example, a visible
        // project and a hidden cost centre give 1.
        saveTarget = new ReferenceLoadListener(this, (showProject ? 1 : 0) + (showCostCentre ? 1 : 0), application, cardId);
        
        // With neither field visible, the reference is posted directly and its answer comes to
        // handleResponse.
        if (!showProject && !showCostCentre) {
            postReference(application, cardId);
        } else {
            // An authorization id takes precedence; the transaction paths are used only when it is
            // empty. When both ids are empty, no update request is sent.
            if (!TextUtils.isEmpty(authorizationId)) {
                if (showCostCentre) {
                    // Tokens are appended to the path as they are. For example, id A1 and token
                    // CC7 give authorization/mobile/A1/setCostCentre/CC7.
                    ServerRequestTask task = new ServerRequestTask(application, saveTarget, "", 21, (byte) 0);
                    task.requestCode = 40;
                    task.path = "authorization/mobile/" + authorizationId + "/setCostCentre/"
                            + selectedCostCentre.Token;
                    task.execute();
                    
                }
                
                if (showProject) {
                    ServerRequestTask task = new ServerRequestTask(application, saveTarget, "", 26, (byte) 0);
                    task.requestCode = 39;
                    task.path = "authorization/mobile/" + authorizationId + "/setProjectCode/"
                            + selectedProjectCode.Token;
                    task.execute();
                }
            } else if (!TextUtils.isEmpty(transactionId)) {
                if (showCostCentre) {
                    // Transaction updates go through ModeRequestTask to the same listener, using
                    // the same request codes 40 and 39 as the authorization branch.
                    ModeRequestTask task = new ModeRequestTask(application, saveTarget, "", 2);
                    task.requestCode = 40;
                    task.path = "transaction/mobile/" + transactionId + "/setTransactionCostCentre/"
                            + selectedCostCentre.Token;
                    task.execute();
                }
                
                if (showProject) {
                    ModeRequestTask task = new ModeRequestTask(application, saveTarget, "", 3);
                    task.requestCode = 39;
                    task.path = "transaction/mobile/" + transactionId + "/setTransactionProjectCode/"
                            + selectedProjectCode.Token;
                    task.execute();
                }
            }
            
        }
    }

    /**
     * Posts the edited reference together with the card, authorization and transaction ids. These
     * values go to the task as execute arguments, and the path stays empty.
     */
    public final void postReference(IssuingApplication application, String cardId)
    {
        String protocol = application.getProtocol();
        String issuingUrl = application.getIssuingUrl();

        ServerRequestTask task = new ServerRequestTask(29);
        task.requestCode = 26;
        // With this as listener, the answer is routed to handleResponse.
        task.listener = this;
        task.baseUrl = issuingUrl;
        task.protocol = protocol;
        task.path = "";
        task.logTag = task.logTag + " PostReference";
        String token = "";
        // The token is read under the application object's monitor, so it is seen consistently
        // with any writer that also synchronizes on the application.
        synchronized(application) { 
            token = application.token;
        }
        task.execute(token, cardId, authorizationId, transactionId, cardUserReferenceEdited);
    }

    /**
     * Inflates one line per reference and appends it to reference_holder. Existing children are
     * not removed, so each call adds a full set of lines.
     */
    public final void showPreviousReferences() {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout parent = (LinearLayout) findViewById(R.id.reference_holder);
        for (Iterator iterator = previousReferences.iterator(); iterator.hasNext();) {
            LinearLayout line = (LinearLayout)inflater.inflate(R.layout.previous_reference_line, null);
            TextView view = (TextView) line.findViewById(R.id.previous_reference_text);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            String reference = (String) iterator.next();
            view.setText(reference);
            // The listener carries the reference text, so the line's click handler has the chosen
            // value.
            line.setOnClickListener(new CallClickListener(this, reference, 3));
            parent.addView(line);
        }
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        costCentreAdapter = new CostCenterSpinnerAdapter(this);
        projectAdapter = new ProjectSpinnerAdapter(this);
        spinnerCallback = new EditReferenceDataHelper(this);
        
        // Portrait and landscape use separate layouts, and only portrait sets up the header.
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.issuing_edit_reference_portrait);
            setupHeader(getResources().getString(R.string.aa_purchase_information));
        }
        else{
            setContentView(R.layout.issuing_edit_reference_landscape);
        }

        Intent i = getIntent();
        
        // On recreation, the lists and selections come from the bundle and fill the drop-downs.
        // Only a fresh start loads templates; project codes and cost centres are loaded again
        // when a list is still empty, as when the screen was recreated while they were loading.
        if (savedInstanceState != null) {
            previousReferencesVisible = savedInstanceState.getBoolean("PREVIOUS_REFERENCES_VISIBLE");
            cardId = savedInstanceState.getString("CARD_ID");
            authorizationId = savedInstanceState.getString("AUTHORIZATION_ID");
            transactionId = savedInstanceState.getString("TRANSACTION_ID");
            placeOfBusiness = savedInstanceState.getString("PLACE_OF_BUSINESS");
            // A missing time defaults to 0, which gives the epoch date.
            long time = savedInstanceState.getLong("AUTHORIZATION_TIME", 0);
            authorizationTime = new Date(time);
            amount = savedInstanceState.getDouble("AMOUNT");
            cardUserReference = savedInstanceState.getString("CARD_USER_REFERENCE");
            cardUserReferenceEdited = savedInstanceState.getString("CARD_USER_REFERENCE_EDITED");
            previousReferences = savedInstanceState.getStringArrayList("PREVIOUS_REFERENCE_LIST");
            costCentreList = savedInstanceState.getParcelableArrayList("COST_CENTRE_LIST");
            projectList = savedInstanceState.getParcelableArrayList("PROJECT_LIST");
            defaultCostCentre = savedInstanceState.getParcelable("DEFEAULT_COST_CENTRE");
            defaultProjectCode = savedInstanceState.getParcelable("DEFAULT_PROJECT_CODE");
            selectedCostCentre = savedInstanceState.getParcelable("COST_CENTRE");
            selectedProjectCode = savedInstanceState.getParcelable("PROJECT_CODE");
            // The adapters are refilled from the restored lists, because a load request runs only
            // when a list is empty.
            projectAdapter.setItems(SpinnerItem.createItems((ProjectCode[]) projectList.toArray(new ProjectCode[0]), ProjectSpinnerItem.class));
            costCentreAdapter.setItems(SpinnerItem.createItems((CostCentre[]) costCentreList.toArray(new CostCentre[0]), CostCentreSpinnerItem.class));
            showPreviousReferences();
            // Reopening the list hides the keyboard and shows the scroll view again. The
            // DispatchRunnable is posted to the view, so it runs later on the UI thread rather
            // than during onCreate.
            if (previousReferencesVisible) {
                hideSoftKeyboard(null);
                ScrollView v = (ScrollView) findViewById(R.id.previous_references_view);
                v.setVisibility(View.VISIBLE);
                previousReferencesVisible = true;
                v.post(new DispatchRunnable(this, v, 15, false));
            }
        } else {
            cardId = i.getStringExtra("CARD_ID");
            defaultProjectCode = i.getParcelableExtra("DEFAULT_PROJECT_CODE");
            defaultCostCentre = i.getParcelableExtra("DEFEAULT_COST_CENTRE");
            selectedProjectCode = i.getParcelableExtra("PROJECT_CODE");
            selectedCostCentre = i.getParcelableExtra("COST_CENTRE");
            authorizationId = i.getStringExtra("AUTHORIZATION_ID");
            transactionId = i.getStringExtra("TRANSACTION_ID");
            amount = i.getDoubleExtra("AMOUNT", 0);
            long time = i.getLongExtra("AUTHORIZATION_TIME", 0);
            authorizationTime = new Date(time);
            placeOfBusiness = i.getStringExtra("PLACE_OF_BUSINESS");
            // A missing reference becomes an empty string, because the code below takes its length
            // for setSelection.
            cardUserReference = i.getStringExtra("CARD_USER_REFERENCE") != null ? i
                    .getStringExtra("CARD_USER_REFERENCE") : "";
        
            IssuingApplication application = (IssuingApplication) this.getApplication();
            ServerRequestTask templateTask = new ServerRequestTask(application, this, "", 16, (byte) 0);
            templateTask.requestCode = 14;
            templateTask.path = "referencetemplate/search";
            templateTask.deviceId = cardId;
            boolean queryReady = true;
            // The query is built in body and then appended to path. For example, card id "12 34"
            // gives ?cardId=12+34&top=40&Skip=null&isActive=null, since URLEncoder turns a space
            // into a plus sign.
            if (templateTask.body.equals("")) {
                try {
                    templateTask.body = "?cardId=" + URLEncoder.encode(cardId, "UTF-8");
                    templateTask.body = templateTask.body + "&top=" + URLEncoder.encode(String.valueOf(40), "UTF-8");
                    templateTask.body = templateTask.body + "&Skip=null&isActive=null";
                } catch (UnsupportedEncodingException e) {
                    // Marks the request as failed
                    templateTask.result = new ApiResult(templateTask.requestCode, templateTask.deviceId, templateTask.sessionId);
                    templateTask.result.status = 9;
                    queryReady = false;
                }
            }
            // If encoding failed, the path stays without a query, and the task still executes with
            // the status 9 result set above.
            if (queryReady) {
                templateTask.path = templateTask.path + templateTask.body;
            }
            templateTask.execute();
        }
        if (savedInstanceState == null || projectList.isEmpty() || costCentreList.isEmpty()) {
            // A single loader receives both the project list and the cost centre list. It exists
            // only after a fresh start or such a reload.
            spinnerLoader = new SpinnerDataCallback(projectAdapter, costCentreAdapter, spinnerCallback);
            application = (IssuingApplication) this.getApplication();
            ServerRequestTask projectTask = new ServerRequestTask(application, spinnerLoader, "", 15, (byte) 0);
            // Both lists are requested for the card, and both answers go to spinnerLoader.
            projectTask.path = "projectcode/mobile/" + cardId;
            projectTask.requestCode = 38;
            projectTask.execute();
        
            application = (IssuingApplication) this.getApplication();
            ServerRequestTask costCentreTask = new ServerRequestTask(application, spinnerLoader, "", 8, (byte) 0);
            costCentreTask.requestCode = 41;
            costCentreTask.path = "costcentre/mobile/" + cardId;
            costCentreTask.execute();
        }

        costCentreTitleView = (TextView) findViewById(R.id.reference_cost_center_title);
        costCentreField = (IssuingAutoCompleTextView) findViewById(R.id.cost_center_spinner);

        projectTitleView = (TextView) findViewById(R.id.reference_project_title);
        projectField = (IssuingAutoCompleTextView) findViewById(R.id.project_spinner);

        costCentreField.setAdapter(costCentreAdapter);
        // The selection comes from the intent or bundle, then the default, then the adapter's
        // no-selection item. Only the first two make the title and field visible; otherwise their
        // visibility stays as the layout sets it.
        if (selectedCostCentre == null) {
            selectedCostCentre = defaultCostCentre;
        }
        
        if (selectedCostCentre == null) {
            selectedCostCentre = costCentreAdapter.createNoSelectionItem().centre;
        } else {
            costCentreTitleView.setVisibility(View.VISIBLE);
            costCentreField.setVisibility(View.VISIBLE);
        }

        costCentreField.setText(CostCentreSpinnerItem.formatLabel(selectedCostCentre));
        // The adapter is given the default, not the current selection.
        costCentreAdapter.selectedCentre = defaultCostCentre;
        // Index 0 marks the cost centre field and 1 the project field for the shared item
        // listener.
        costCentreField.setOnItemClickListener(new EditReferenceItemClickListener(this, 0));

        projectField.setAdapter(projectAdapter);
        if (selectedProjectCode == null) {
            selectedProjectCode = defaultProjectCode;
        }

        if (selectedProjectCode == null) {
            selectedProjectCode = projectAdapter.createNoSelectionItem().project;
        } else {
            projectTitleView.setVisibility(View.VISIBLE);
            projectField.setVisibility(View.VISIBLE);
        }
        
        projectField.setText(ProjectSpinnerItem.formatLabel(selectedProjectCode));
        projectAdapter.selectedProject = defaultProjectCode;
        projectField.setOnItemClickListener(new EditReferenceItemClickListener(this, 1));

        EditText editReferenceTextView = (EditText) findViewById(R.id.reference_text);
        if (authorizationId.equals("")) {
            // Transactions use their own reference length limit.
            int transactionRefLength = getResources().getInteger(R.integer.aa_transaction_reference_length);
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(transactionRefLength);
            editReferenceTextView.setFilters(filters);
        } else {
            // Authorizations use their own reference length limit.
            int authorizationRefLength = getResources().getInteger(R.integer.aa_authorization_reference_length);
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(authorizationRefLength);
            editReferenceTextView.setFilters(filters);
        }

        ((TextView) findViewById(R.id.place_of_business)).setText(placeOfBusiness);
        // Formats as day.month.year and hours:minutes on a 24-hour clock.
        String dateString = DateFormat.format("dd.MM.yyyy HH:mm", authorizationTime).toString();
        ((TextView) findViewById(R.id.purchase_date)).setText(dateString);
        // Uses the default locale, so 12.5 shows as 12.50 or 12,50 depending on that locale's
        // decimal separator.
        String amountString = String.format("%.2f", amount);
        ((TextView) findViewById(R.id.purchase_amount)).setText(amountString);

        EditText editText = (EditText) findViewById(R.id.reference_text);
        editText.setText(cardUserReference);
        // Places the cursor after the existing text.
        editText.setSelection(cardUserReference.length());

        ((TextView) findViewById(R.id.previous_references)).setOnClickListener(new EditReferenceClickListener(this, 0));
        ((Button) findViewById(R.id.save_reference)).setOnClickListener(new EditReferenceClickListener(this, 1));
        ((Button) findViewById(R.id.cancel_reference)).setOnClickListener(new EditReferenceClickListener(this, 2));
    }

    @Override
    public final void executePendingRequest(int requestCode, String body, String deviceId, String sessionId) {
        // Action 26 repeats the save, with body as the card id. Other actions go to the base
        // class.
        switch(requestCode) {
            case 26:
                saveReference(body);
                break;
            default:
                super.executePendingRequest(requestCode, body, deviceId, sessionId);
        }
    }
    
    /**
     * Back returns the current selections in resultIntent as they are, without turning an empty
     * Token into null as the save path does. No card id or reference is added.
     */
    @Override
    public final void onBackPressed() {
        Intent i = resultIntent;
        i.putExtra("PROJECT_CODE", selectedProjectCode);
        i.putExtra("COST_CENTRE", selectedCostCentre);
        super.onBackPressed();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Each key here must match the key onCreate reads back on recreation.
        outState.putBoolean("PREVIOUS_REFERENCES_VISIBLE", previousReferencesVisible);
        outState.putStringArrayList("PREVIOUS_REFERENCE_LIST", previousReferences);
        outState.putParcelableArrayList("PROJECT_LIST", projectList);
        outState.putParcelableArrayList("COST_CENTRE_LIST", costCentreList);
        outState.putString("CARD_ID", cardId);
        outState.putString("AUTHORIZATION_ID", authorizationId);
        outState.putString("TRANSACTION_ID", transactionId);
        outState.putString("PLACE_OF_BUSINESS", placeOfBusiness);
        outState.putLong("AUTHORIZATION_TIME", authorizationTime.getTime());
        outState.putDouble("AMOUNT", amount);
        outState.putString("CARD_USER_REFERENCE", cardUserReference);
        outState.putParcelable("DEFAULT_PROJECT_CODE", defaultProjectCode);
        outState.putParcelable("DEFEAULT_COST_CENTRE", defaultCostCentre);
        outState.putParcelable("PROJECT_CODE", selectedProjectCode);
        outState.putParcelable("COST_CENTRE", selectedCostCentre);
        
        EditText editText = (EditText) findViewById(R.id.reference_text);
        // The edited text is read from the field at this point, which also updates
        // cardUserReferenceEdited as it is stored.
        outState.putString("CARD_USER_REFERENCE_EDITED", cardUserReferenceEdited = editText.getText().toString());
        
        super.onSaveInstanceState(outState);
    }
}
