/*
 * Shows a form for adding or editing one repository entry and, when FTP is chosen, uploads an
 * index page and icon for it before saving. onCreate reads the "id", "action" and "area" extras
 * and fills the inputs from the stored entry or from defaults. It then wires the FTP spinner to
 * showFtpFields, the languages row to a multi-choice dialog, and the action button to the save
 * flow. The button checks for duplicate titles and URLs and validates the fields, then builds a
 * repo pair: index 0 holds the repo fields and index 1, only when FTP is chosen, holds the FTP
 * settings. A LoaderTask performs the upload through the shared LoginManager and buildPage. Only a
 * run that returns no error messages stores the pair in core.getRepos() and starts RepoChangeTask.
 * The storage account is switched with setAccount before its values or settings are read, so reads
 * depend on the most recent switch.
 */
package pro.evlemex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.androdesign.widget.CustomToolbar;
import pro.sytelor.androdesign.widget.ItemConfig;
import pro.sytelor.andromeda.LoaderTask;
import pro.sytelor.andromeda.Crypto;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.storage.LoginManager;
import pro.sytelor.storage.StorageException;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.StringUtils;
import pro.sytelor.util.DateUtils;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.HttpConnector;
import pro.sytelor.util.NumberUtils;
import pro.evlemex.R;
import pro.evlemex.repos.RepoChangeTask;

/**
 * Relies on the core field inherited from MainActivity for repositories, defaults, encoding and
 * design helpers.
 */
public class RepoAddActivity extends MainActivity {

    private EditText titleInput, descrInput, urlInput, compInput, versionsInput;
    private EditText ftpServerInput, ftpPortInput, ftpUsernameInput, ftpPasswordInput, ftpRootPathInput, ftpTimeoutInput;
    private TextView langsView;
    private Spinner ftpTypeSpinner;
    private Spinner typeSpinner;
    /**
     * Repo fields by index, as written at save time: 0 state, 1 title, 2 description, 3 URL, 4
     * type key, 5 comp, 6 area, 7 version count, 8 language codes.
     */
    private JSONArray repoData;
    /**
     * FTP settings by index: 0 type, 1 server, 2 port, 3 username, 4 password, 5 root path, 6
     * timeout. On edit this is the decoded stored array; otherwise it is a copy of the account
     * values.
     */
    private JSONArray ftpData;
    /**
     * One LoginManager shared by onCreate, showFtpFields and the upload; whichever account was set
     * last decides what getValues and getSettings return.
     */
    private LoginManager storage;
    /**
     * Stays empty when adding. On edit it holds the stored pair, and a length above 1 means the
     * entry has an FTP part.
     */
    private JSONArray repo = new JSONArray();
    /**
     * Codes currently checked; the dialog replaces the whole list on OK, and the codes are saved
     * at repo index 8.
     */
    private List<Object> selectedLangs = new ArrayList<>();
    private List<String> langCodes;
    /**
     * Positions match ftpTypeSpinner positions, so a spinner index picks a type directly. It is
     * filled in onCreate and stays empty until then.
     */
    private String[] ftpTypes = {};

    /**
     * Fills the FTP inputs from ftpData for a spinner position. Position 0 is the no-FTP entry and
     * hides the layout. It must run after onCreate has set the inputs, ftpData and repo.
     */
    void showFtpFields(int selected) throws JSONException, StorageException {
        View view = findViewById(R.id.ftp_layout);
        // Keeps the spinner in step when this is called from onCreate rather than from the spinner
        // listener.
        ftpTypeSpinner.setSelection(selected);
        if (selected > 0) {
            String type = ftpTypes[selected];
            if (type.equals(core.designHelper.TYPE_FTP)) {
                view.setVisibility(View.VISIBLE);

                ftpServerInput.setText(ftpData.getString(1));
                // The account must be switched before getValues, which then returns that account's
                // values for the port and timeout fallbacks.
                storage.setAccount(type);
                JSONArray values = ListUtils.copyOf(storage.getValues());

                // When the edited entry has a stored FTP part, the stored port and the account's
                // port both go to NumberUtils.orDefault. Otherwise the account's port at index 2
                // is shown as is.
                ftpPortInput.setText(
                        String.valueOf(NumberUtils.length(repo) > 1 ?
                                NumberUtils.orDefault(ftpData.getInt(2), values.getInt(2)) :
                                values.getInt(2)
                        )
                );
                ftpUsernameInput.setText(ftpData.getString(3));
                ftpPasswordInput.setText(ftpData.getString(4));
                ftpRootPathInput.setText(ftpData.getString(5));
                // The timeout always goes through orDefault, with the stored value at index 6 and
                // the account's value at index 6.
                ftpTimeoutInput.setText(String.valueOf(NumberUtils.orDefault(ftpData.getInt(6), values.getInt(6))));
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_repos_add);

            storage = core.createLoginManager(this, false);

            // Index 0 is the no-FTP choice and index 1 the FTP choice; the spinner labels below
            // follow this order.
            ftpTypes = new String[]{core.designHelper.TYPE_NONE, core.designHelper.TYPE_FTP};

            Bundle extras = getIntent().getExtras();
            // The id is used only in edit mode, to read and later replace the entry at that
            // position.
            final int repoId = extras.getInt("id");
            final String action = extras.getString("action", "add");
            // Stored unchanged at repo index 6 and passed to RepoChangeTask.
            final String area = extras.getString("area", "own");

            CustomToolbar toolbar = core.designHelper.getToolbar();
            if (action.equals("add")) {
                toolbar.setTitle(R.string.toolbar_repo_add);
            } else {
                toolbar.setTitle(R.string.toolbar_repo_edit);
            }
            toolbar.setDisplayHomeUp(true);

            ftpTypeSpinner = (Spinner) findViewById(R.id.ftp_type);
            // Builds one label per type. The no-FTP entry uses the "no" string; any other type
            // switches the account and reads its "title" setting. The loop leaves storage on the
            // last type, the FTP account, which the getValues calls below then read.
            String[] types = new String[NumberUtils.length(ftpTypes)];
            for (int i = 0; i < NumberUtils.length(types); i++) {
                storage.setAccount(ftpTypes[i]);
                types[i] = ftpTypes[i].equals(core.designHelper.TYPE_NONE) ?
                        getString(R.string.no) :
                        storage.getSettings().getString("title");
            }
            ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, types);
            ftpTypeSpinner.setAdapter(typeAdapter);

            titleInput = (EditText) findViewById(R.id.title);
            descrInput = (EditText) findViewById(R.id.descr);
            urlInput = (EditText) findViewById(R.id.url);
            typeSpinner = (Spinner) findViewById(R.id.type);
            compInput = (EditText) findViewById(R.id.comp);
            versionsInput = (EditText) findViewById(R.id.versions_num);
            langsView = (TextView) findViewById(R.id.langs);
            ftpServerInput = (EditText) findViewById(R.id.ftp_server);
            ftpPortInput = (EditText) findViewById(R.id.ftp_port);
            ftpUsernameInput = (EditText) findViewById(R.id.ftp_username);
            ftpPasswordInput = (EditText) findViewById(R.id.ftp_password);
            ftpRootPathInput = (EditText) findViewById(R.id.ftp_rootpath);
            ftpTimeoutInput = (EditText) findViewById(R.id.ftp_timeout);

            if (action.equals("edit")) {
                // Reads the stored pair; index 0 is the repo row and optional index 1 is the
                // encoded FTP array.
                repo = core.getRepo(repoId);
                // The stored row is combined with the default row through ListUtils.merge, so the
                // inputs below read one array.
                repoData = ListUtils.merge(
                        repo.getJSONArray(0),
                        core.defaultSettings.getJSONArray(0)
                );
                // A stored FTP part is decoded with decodeCatalog, the counterpart of
                // encodeCatalog at save time. Without one, the account values serve as defaults.
                ftpData = NumberUtils.length(repo) > 1 ?
                        core.decodeCatalog(repo.getJSONArray(1))
                        :
                        ListUtils.copyOf(storage.getValues());

                // In edit mode only the languages saved with the entry are offered in the dialog.
                langCodes = ListUtils.toStringList(repoData.getJSONArray(8));
            } else {
                repoData = core.defaultSettings.getJSONArray(0);
                ftpData = ListUtils.copyOf(storage.getValues());

                langCodes = core.designHelper.defaultLangs;
            }

            // Every offered language starts checked.
            selectedLangs.addAll(langCodes);

            String[] types1 = {getString(R.string.repo_type_apps), getString(R.string.repo_type_data)};
            ArrayAdapter<String> typeAdapter1 = new ArrayAdapter<>(this, R.layout.spinner_item, types1);
            typeSpinner.setAdapter(typeAdapter1);
            // Selecting a type has no immediate effect; the position is read only when saving.
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            titleInput.setText(repoData.getString(1));
            descrInput.setText(repoData.getString(2));
            urlInput.setText(repoData.getString(3));
            typeSpinner.setSelection(ListUtils.indexOf(repoData.getString(4), core.repoTypeKeys));
            compInput.setText(repoData.getString(5));
            versionsInput.setText(String.valueOf(repoData.getInt(7)));
            // Shows language names for the selected codes, comma-separated.
            langsView.setText(ListUtils.join(", ", DateUtils.languageNames(selectedLangs)));

            // Errors from showFtpFields are shown through showError instead of being thrown out of
            // the listener.
            ftpTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        showFtpFields(i);
                    } catch (JSONException | StorageException e) {
                        core.designHelper.showError(RepoAddActivity.this, e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            LinearLayout langsLayout = (LinearLayout) findViewById(R.id.langs_linear_layout);
            // Opens a multi-choice dialog over langCodes; the dialog is built anew on each click
            // from the current selection.
            langsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<ItemConfig> list = new ArrayList<>();
                    for (String langCode : langCodes) {
                        // Each item is checked when its code is in selectedLangs. Its values are
                        // the display name at 0 and the code at 1, and onPositive reads the code
                        // at 1.
                        list.add(new ItemConfig()
                                        .setShowSubtitle(true)
                                        .setShowTitle(ListUtils.contains(langCode, selectedLangs))
                                        .setValues((String) DateUtils.languageInfo(langCode).get("lang_display"), langCode)
                        );

                    }
                    DialogHelper.showDialog(
                            RepoAddActivity.this,
                            core.designHelper.getDialogTheme(),
                            R.string.dialog_title_langs,
                            list,
                            new DialogHelper.MultiChoiceListener() {
                                @Override
                                public View onBindView(AlertDialog.Builder builder, View content) {
                                    return content;
                                }

                                @Override
                                public void onItemClick(DialogInterface dialog, ItemConfig item) {

                                }

                                @Override
                                public void onPositive(AlertDialog dialog, List<ItemConfig> list) {
                                    // The dialog closes only on this branch. With no entry, a
                                    // toast is shown and the current selection is kept.
                                    if (NumberUtils.size(list) > 0) {
                                        dialog.dismiss();
                                        selectedLangs = new ArrayList<>();
                                        for (ItemConfig item : list) {
                                            selectedLangs.add(item.valueAt(1));
                                        }
                                        langsView.setText(ListUtils.join(", ", DateUtils.languageNames(selectedLangs)));
                                    } else {
                                        IntentExtras.showToast(getApplicationContext(), R.string.repos_langs_no);
                                    }
                                }

                                @Override
                                public void onNegative(AlertDialog dialog, List<ItemConfig> list) {
                                    // Cancel closes the dialog and leaves selectedLangs unchanged.
                                    dialog.dismiss();
                                }
                            },
                            android.R.string.ok,
                            android.R.string.cancel
                    );
                }
            });

            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This single view shows duplicate errors, upload errors and JSON or storage
                    // errors for the whole form.
                    final TextView errorView = (TextView) findViewById(R.id.ftp_server_check);
                    try {
                        List<String> titles;
                        List<String> urls;
                        // Columns 1 and 3 are titles and URLs across stored repos. In edit mode
                        // repoId is passed too, which lets the lists leave out the entry being
                        // edited.
                        if (action.equals("edit")) {
                            titles = core.designHelper.columnValues(core.getRepos(), 1, repoId);
                            urls = core.designHelper.columnValues(core.getRepos(), 3, repoId);
                        } else {
                            titles = core.designHelper.columnValues(core.getRepos(), 1);
                            urls = core.designHelper.columnValues(core.getRepos(), 3);
                        }

                        String title = DialogHelper.textOf(titleInput);
                        String url = DialogHelper.textOf(urlInput);
                        // The URL goes through ensureSeparator only when it differs from the
                        // stored URL. The result is written back so that validation and repo index
                        // 3 use the same text.
                        if (!url.equals(repoData.getString(3))) {
                            url = StringUtils.ensureSeparator("/", url);
                        }
                        urlInput.setText(url);

                        List<String> errors = new ArrayList<>();

                        // Any duplicate stops the save before field validation, and the messages
                        // are joined into errorView.
                        if (ListUtils.contains(title, titles)) {
                            errors.add(getString(R.string.mess_save_repo_error_title).replace("%t", title));
                        }
                        if (ListUtils.contains(url, urls)) {
                            errors.add(getString(R.string.mess_save_repo_error_url).replace("%u", url));
                        }

                        // The spinner position indexes ftpTypes directly, as set up in onCreate.
                        final String ftpType = ftpTypes[DialogHelper.selectedPosition(ftpTypeSpinner)];

                        if (NumberUtils.size(errors) == 0) {
                            // The && chain stops at the first failing field. The last argument
                            // applies the FTP server check only when a type other than none is
                            // chosen.
                            if (DialogHelper.validateField(
                                    getApplicationContext(),
                                    titleInput,
                                    findViewById(R.id.title_check),
                                    R.string.mess_repo_add_title_error
                            ) && DialogHelper.validateField(
                                    getApplicationContext(),
                                    descrInput,
                                    findViewById(R.id.descr_check),
                                    R.string.mess_repo_add_descr_error
                            ) && DialogHelper.validateField(
                                    getApplicationContext(),
                                    urlInput,
                                    findViewById(R.id.url_check),
                                    R.string.mess_repo_add_url_error
                            ) && DialogHelper.validateField(
                                    getApplicationContext(),
                                    compInput,
                                    findViewById(R.id.comp_check),
                                    R.string.mess_repo_add_comp_error
                            ) && DialogHelper.validateField(
                                    getApplicationContext(),
                                    ftpServerInput,
                                    findViewById(R.id.ftp_server_check),
                                    R.string.mess_repo_add_ftp_server,
                                    !ftpType.equals(core.designHelper.TYPE_NONE)
                            )
                                    ) {
                                // Holds the normalized repo row at 0 and, only for an FTP type,
                                // the plain FTP array at 1. Its length of 1 or 2 is what onResult
                                // checks.
                                final JSONArray repoPair = new JSONArray();

                                final JSONArray oldRepoPair = new JSONArray();
                                JSONArray oldRepo = action.equals("edit") ?
                                        core.getRepo(repoId).getJSONArray(0)
                                        :
                                        oldRepoPair;
                                JSONArray newRepo = new JSONArray();
                                // An edit keeps the stored state at index 0; a new entry starts as
                                // "on".
                                newRepo.put(0, action.equals("edit") ?
                                        oldRepo.getString(0)
                                        :
                                        "on"
                                );
                                newRepo.put(1, DialogHelper.textOf(titleInput));
                                newRepo.put(2, DialogHelper.textOf(descrInput));
                                newRepo.put(3, DialogHelper.textOf(urlInput));
                                newRepo.put(4, core.repoTypeKeys[DialogHelper.selectedPosition(typeSpinner)]);
                                newRepo.put(5, DialogHelper.textOf(compInput));
                                newRepo.put(6, area);
                                // An empty versions field is saved as 0.
                                newRepo.put(7, DialogHelper.textOf(versionsInput).equals("") ?
                                        0
                                        :
                                        Integer.parseInt(DialogHelper.textOf(versionsInput))
                                );
                                newRepo.put(8, ListUtils.toJsonArray(selectedLangs));

                                // Only the normalized form of the new row is stored and uploaded.
                                repoPair.put(0, core.normalizeRepo(newRepo));

                                if (!ftpType.equals(core.designHelper.TYPE_NONE)) {
                                    JSONArray ftpDataNew = new JSONArray();
                                    ftpDataNew.put(0, ftpType);
                                    ftpDataNew.put(1, DialogHelper.textOf(ftpServerInput));
                                    storage.setAccount(ftpType);
                                    // An entered port is parsed with NumberUtils.parseIntOr; the
                                    // value at index 2 of ftpData is the fallback.
                                    ftpDataNew.put(2, NumberUtils.parseIntOr(DialogHelper.textOf(ftpPortInput), (int) ftpData.get(2)));
                                    ftpDataNew.put(3, DialogHelper.textOf(ftpUsernameInput));
                                    ftpDataNew.put(4, DialogHelper.textOf(ftpPasswordInput));
                                    // The root path is passed through ensureSeparator with "/"
                                    // before it is saved.
                                    ftpDataNew.put(5, StringUtils.ensureSeparator("/", DialogHelper.textOf(ftpRootPathInput)));
                                    // The timeout falls back to index 6 of ftpData in the same way
                                    // as the port.
                                    ftpDataNew.put(6, NumberUtils.parseIntOr(DialogHelper.textOf(ftpTimeoutInput), (int) ftpData.get(6)));
                                    repoPair.put(1, ftpDataNew);
                                }

                                // load returns a list of error messages, and an empty list means
                                // success. With no FTP type nothing is uploaded, the list stays
                                // empty and the entry is saved directly.
                                new LoaderTask(
                                        RepoAddActivity.this,
                                        R.string.loading_check_ftp,
                                        new LoaderTask.Loader() {
                                            @Override
                                            public List<Object> load(Object... args) {
                                                List<Object> result = new ArrayList<>();
                                                if (!ftpType.equals(core.designHelper.TYPE_NONE)) {
                                                    try {
                                                        JSONArray ftpDataNew = repoPair.getJSONArray(1);
                                                        // The storage is configured from the entered FTP
                                                        // array, so the upload uses the form values rather
                                                        // than the saved account.
                                                        storage.setFromArray(ftpDataNew);
                                                        JSONArray repoDataNew = repoPair.getJSONArray(0);
                                                        // A "/" is appended to the repo URL before parsing.
                                                        // The map's "domain" and "canonical" entries drive
                                                        // the paths below.
                                                        Map<String, String> info = HttpConnector.parseUrl(repoDataNew.getString(3) + "/");
                                                        storage.writeStorageMarker();
                                                        core.applyRepoMeta(info, repoDataNew);

                                                        File repoMetaDir = new File(
                                                                core.designHelper.buildPath(info.get("domain"))
                                                        );
                                                        // The canonical URL goes through FileUtils.trimPath
                                                        // with -1, and the result is the base for the
                                                        // index.html and favicon.ico paths.
                                                        String repoUrl = FileUtils.trimPath(info.get("canonical"), -1);
                                                        // A new repository has no local files yet.
                                                        repoMetaDir.mkdirs();

                                                        // Upload the repository files, its index page and favicon
                                                        storage.writeFile(repoMetaDir, info.get("domain"));
                                                        // The page lists the repositories as they are once this one is saved.
                                                        JSONArray pageRepos = new JSONArray(core.getRepos().toString());
                                                        // The page list is a copy parsed from the stored
                                                        // list, so core.getRepos() stays unchanged if the
                                                        // upload fails. An edit replaces the entry at
                                                        // repoId; an add appends, for example at index 3
                                                        // when three repos exist.
                                                        pageRepos.put(action.equals("edit") ? repoId : pageRepos.length(), repoPair);
                                                        storage.writeValue(
                                                                buildPage(info, pageRepos),
                                                                repoUrl + "/index.html"
                                                        );
                                                        storage.writeValue(
                                                                IntentExtras.readRawBytes(getApplicationContext(), R.raw.favicon),
                                                                repoUrl + "/favicon.ico"
                                                        );

                                                        // The local metadata directory is removed once its
                                                        // files are written. disconnect runs last so that all
                                                        // writes before it are sent.
                                                        FileUtils.deleteRecursive(repoMetaDir);
                                                        storage.disconnect();
                                                    } catch (StorageException | IOException | JSONException e) {
                                                        // Each failure adds one message, with %e replaced by
                                                        // the exception message, or by toString when the
                                                        // message is null.
                                                        result.add(
                                                                getString(R.string.ftp_connect_error).replace(
                                                                        "%e",
                                                                        e.getMessage() != null ? e.getMessage() : e.toString()
                                                                )
                                                        );
                                                    }
                                                }
                                                return result;
                                            }

                                            @Override
                                            public void onResult(List<Object> result) {
                                                try {
                                                    // Any message leaves the entry unsaved and shows the
                                                    // joined messages.
                                                    if (NumberUtils.size(result) > 0) {
                                                        errorView.setVisibility(View.VISIBLE);
                                                        errorView.setText(ListUtils.join(result));
                                                    } else {
                                                        // A present FTP part is stored encoded, matching the
                                                        // decodeCatalog call used when editing.
                                                        if (NumberUtils.length(repoPair) > 1) {
                                                            JSONArray ftpDataNew = repoPair.getJSONArray(1);
                                                            repoPair.put(1, core.encodeCatalog(ftpDataNew));
                                                        }
                                                        // An edit replaces the entry at repoId; an add
                                                        // appends it at the end of the stored list.
                                                        if (action.equals("edit")) {
                                                            core.getRepos().put(repoId, repoPair);
                                                        } else {
                                                            core.getRepos().put(repoPair);
                                                        }
                                                        // Receives the action, the area and the whole
                                                        // updated list, not just the changed entry.
                                                        new RepoChangeTask(
                                                                RepoAddActivity.this,
                                                                action,
                                                                area,
                                                                core.getRepos()
                                                        ).execute();
                                                    }
                                                } catch (JSONException | Crypto.EncryptException e) {
                                                    // JSON and encryption failures during saving are
                                                    // shown in the same error view.
                                                    errorView.setVisibility(View.VISIBLE);
                                                    errorView.setText(
                                                            ErrorMessages.format(getApplicationContext(), e)
                                                    );
                                                }
                                            }
                                        }
                                ).execute();
                            }
                        } else {
                            // Shows the duplicate title and URL messages gathered above.
                            errorView.setVisibility(View.VISIBLE);
                            errorView.setText(ListUtils.join(errors));
                        }
                    } catch (JSONException | StorageException e) {
                        // Errors while reading stored repos or building the row end the click with
                        // a message instead of crashing.
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(
                                ErrorMessages.format(getApplicationContext(), e)
                        );
                    }
                }
            });

            // Runs only for an edited entry with an FTP part, after the listeners and inputs are
            // ready. It maps the stored type to its spinner position and fills the FTP fields.
            if (NumberUtils.length(repo) > 1) {
                showFtpFields(ListUtils.indexOf(ftpData.getString(0), ftpTypes));
            }
        } catch (JSONException | StorageException | Crypto.DecryptException e) {
            // Any JSON, storage or decryption failure during setup is reported through showError.
            core.designHelper.showError(this, e);
        }
    }

    // Builds the repositories index page from the raw HTML templates
    String buildPage(Map<String, String> meta, JSONArray repos) throws IOException, JSONException {
        // repoList collects one filled section per repo, and listItems collects one link per repo
        // for the page's list.
        String repoList = "";
        String listItems = "";

        for (int i = 0; i < NumberUtils.length(repos); i++) {
            // Only the repo row at index 0 of each pair is read: title 1, description 2, URL 3 and
            // comp 5.
            JSONArray repoInfo = repos.getJSONArray(i).getJSONArray(0);
            String section = "";
            // The link target is the anchor id made from the title, the same value substituted for
            // %a in the section, so each link points at its section.
            listItems += "      <li><a href=\"#" + TextUtils.htmlEncode(StringUtils.anchorId(repoInfo.getString(1))) + "\">" + TextUtils.htmlEncode(repoInfo.getString(1)) + "</a></li>\n";

            // The item template is read from raw resources once per repo.
            String repoListTemplate = IntentExtras.readRawText(getApplicationContext(), R.raw.repos_item);
            section += repoListTemplate.replace(
                    "%a",
                    TextUtils.htmlEncode(StringUtils.anchorId(repoInfo.getString(1)))
            ).replace(
                    "%t",
                    TextUtils.htmlEncode(repoInfo.getString(1))
            ).replace(
                    "%d",
                    TextUtils.htmlEncode(repoInfo.getString(2))
            ).replace(
                    "%c",
                    TextUtils.htmlEncode(repoInfo.getString(5))
            );

            // %i becomes the canonical URL plus "/install/extras", the suffix from
            // core.buildSuffix with "-" and ".install". %u becomes the repo URL. These are
            // substituted after %a, %t, %d and %c.
            section = section.replace(
                    "%i",
                    TextUtils.htmlEncode(meta.get("canonical") + "/install/extras" + core.buildSuffix(repoInfo, "-") + ".install")
            ).replace(
                    "%u",
                    TextUtils.htmlEncode(repoInfo.getString(3))
            );

            repoList += section;
        }

        // In the main template, %d is the domain, %l the link list and %i the joined sections, all
        // inserted in one pass of replace calls.
        String repoTemplate = IntentExtras.readRawText(getApplicationContext(), R.raw.repos_main);
        return repoTemplate.replace("%d", TextUtils.htmlEncode(meta.get("domain"))).replace("%l", listItems).replace("%i", repoList);
    }
}
