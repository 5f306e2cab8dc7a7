/*
 * Shows the home screen: a grid of Bible books filtered by three tabs (all, old, new), each tab
 * backed by a content URI that a CursorLoader queries. onCreate reads saved preferences and calls
 * selectTab with the saved tab, which sets currentFilter. It then starts loader 112.
 * onCreateLoader builds its query from currentFilter, and onLoadFinished swaps the cursor into the
 * adapter. Tab clicks and swipes select a tab again and restart that loader. Tapping a book saves
 * it as lastBook and opens the chapter screen. The class also handles the exit dialog, the options
 * menu, night mode, a delayed rate prompt and routing of a saved ExtraData value in onResume.
 */
package catholic.bible.english;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import pub.devrel.easypermissions.EasyPermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

// Implementa a interface LoaderManager.LoaderCallbacks<Cursor> para controle de Loader

public class HoneycombBrothers extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    // Definição de variáveis.
    int numRun, isAlarm, modType, exitCount, lastBook;
    /**
     * Static, so it is shared by every instance and overwritten on each onCreate from the
     * last_nt_book resource. selectTab uses it as the dividing book number between the old and new
     * tabs when turning lastBook into a row.
     */
    public static int lastNtBook;
    /**
     * Read from "isPurchased"; when true the exit dialog's yes button always closes the app
     * without trying the exit interstitial.
     */
    private boolean purchased;
    /**
     * Value of the "Ref" extra, or "nulo" when that extra is missing or empty; only "Splash" and
     * "IntroActivity" trigger the launch counter, alarm and interstitial logic in onCreate.
     */
    private String ref = "nulo";
    private final Analytics analytics = Analytics.INSTANCE;
    private Context activityContext;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private Runnable ratePromptTask;
    /**
     * Posts the delayed rate prompt; its pending callback is removed in onPause and onDestroy.
     */
    private final DelayHandler handler = new DelayHandler(this);
    /**
     * One editor, created in onCreate from prefs, shared by the tab listeners and the book click
     * listener; each put is followed by apply.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Content URI of the selected tab, compared by reference with the BookTabs constants in
     * pageTurn and passed as the URI in onCreateLoader. It stays null if selectTab receives an
     * unknown name.
     */
    private Uri currentFilter;

    // Definição das GUI
    private GridView bookList;
    private TextView allBooksView;
    private TextView oldBooksView;
    private TextView newBooksView;
    private TextView selectedBookName;
    private TextView selectedBookNumber;
    /**
     * The same object as this, used as the owner and context for the LoaderManager and
     * CursorLoader.
     */
    private AppCompatActivity hostContext;
    /**
     * Dialog returned by showRatePrompt, kept so onDestroy can dismiss it if it is still open.
     */
    private AlertDialog pendingPrompt;
    private VerseCursorAdapter bookAdapter;
    private SharedPreferences prefs;
    /**
     * Taken from "ExtraData" in onCreate; onResume opens the matching screen once, then sets this
     * to null and saves an empty value.
     */
    private String extraData;
    private TextView titleView;
    /**
     * Only the post and remove methods inherited from Handler are used on this handler.
     */
    private static class DelayHandler extends Handler {
        public DelayHandler(HoneycombBrothers activity) {
            new WeakReference<>(activity);
        }
    }

    /**
     * Cycles the tabs in a ring: "prev" goes all → new → old → all and "next" goes all → old → new
     * → all. performClick runs the tab's own listener, so the animation, the saved lastTab,
     * selectTab and the loader restart all happen as for a real tap. Any other text leaves the tab
     * unchanged.
     */
    public void pageTurn(String text) {
        switch (text) {
            case "prev":
                if (currentFilter == BookTabs.ALL_BOOKS) {
                    newBooksView.performClick();
                } else if (currentFilter == BookTabs.OLD_BOOKS) {
                    allBooksView.performClick();
                } else if (currentFilter == BookTabs.NEW_BOOKS) {
                    oldBooksView.performClick();
                }
                break;
            case "next":
                if (currentFilter == BookTabs.ALL_BOOKS) {
                    oldBooksView.performClick();
                } else if (currentFilter == BookTabs.OLD_BOOKS) {
                    newBooksView.performClick();
                } else if (currentFilter == BookTabs.NEW_BOOKS) {
                    allBooksView.performClick();
                }
                break;
        }
    }

    /**
     * row is one-based. After 200 ms the grid selects and checks index row-1, then scrolls so
     * index row-3 sits at the top, two rows above the selection. For example, row 10 selects index
     * 9 and scrolls index 7 to the top over 120 ms. Row 0 selects nothing.
     */
    public void scrollToRow(GridView grid, int row){
        grid.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(row > 0){
                    grid.setSelection(row - 1);
                    grid.setItemChecked(row - 1, true);
                }
                grid.smoothScrollToPositionFromTop(row - 3, 0,120);
            }
        }, 200);
    }

    /**
     * Matched to columnViewIds by index: "_id" fills gassistanceSpiritual and "nombre" fills
     * libro_name. The item click listener parses gassistanceSpiritual as the book number, so "_id"
     * must hold an integer.
     */
    private final String[] columnNames = {
            "_id",
            "nombre"};

    // Uma alocação de widget para cada linha.
    private final int[] columnViewIds = {
            R.id.gassistanceSpiritual,
            R.id.libro_name,
    };


    /**
     * Chamado quando o loader finaliza o carregamento de dados e um objeto Cursor é
     * retornado.
     * @param cursor O cursor retornado pelo Loader.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A closed cursor is not swapped in, so the adapter keeps showing its previous cursor.
        if (!cursor.isClosed()) {
            bookAdapter.swapCursor(cursor);
        }
    }

    /**
     * Highlights the chosen tab with the selected border and yellow text, resets the other two to
     * white with no background, and sets currentFilter. It then scrolls to lastBook's row within
     * that tab. It does not reload data; the tab listeners and onCreate start or restart the
     * loader after calling it. An unknown value changes nothing.
     */
    public void selectTab(String value) {
        switch (value) {
            case "allBooks":
                allBooksView.setBackgroundResource(R.drawable.top_border_bottom_selected);
                newBooksView.setBackgroundResource(0);
                oldBooksView.setBackgroundResource(0);
                allBooksView.setTextColor(getResources().getColor(R.color.colorYellow));
                newBooksView.setTextColor(Color.WHITE);
                oldBooksView.setTextColor(Color.WHITE);
                currentFilter = BookTabs.ALL_BOOKS;
                scrollToRow(this.bookList, this.lastBook);
                return;
            case "oldBooks":
                oldBooksView.setBackgroundResource(R.drawable.top_border_bottom_selected);
                newBooksView.setBackgroundResource(0);
                allBooksView.setBackgroundResource(0);
                allBooksView.setTextColor(Color.WHITE);
                newBooksView.setTextColor(Color.WHITE);
                oldBooksView.setTextColor(getResources().getColor(R.color.colorYellow));
                currentFilter = BookTabs.OLD_BOOKS;
                // lastBook counts from the start of the whole list, so it is used directly only
                // when it falls within the old range; otherwise the old tab scrolls to row 0 and
                // selects nothing.
                if(this.lastBook <= lastNtBook){
                    scrollToRow(this.bookList, this.lastBook);
                } else {
                    scrollToRow(this.bookList, 0);
                }
                return;
            case "newBooks":
                newBooksView.setBackgroundResource(R.drawable.top_border_bottom_selected);
                allBooksView.setBackgroundResource(0);
                oldBooksView.setBackgroundResource(0);
                allBooksView.setTextColor(Color.WHITE);
                newBooksView.setTextColor(getResources().getColor(R.color.colorYellow));
                oldBooksView.setTextColor(Color.WHITE);
                currentFilter = BookTabs.NEW_BOOKS;
                // Turns the overall book number into a row within the new tab. For example, with
                // lastNtBook 46 and lastBook 50 the row is 4. When lastBook equals lastNtBook the
                // row is 0 and nothing is selected.
                if (this.lastBook >= lastNtBook) {
                    scrollToRow(this.bookList, this.lastBook-lastNtBook);
                } else {
                    scrollToRow(this.bookList, 0);
                }
        }
    }

    /**
     * Replaces the default back behaviour with a three-button dialog; super is not called, so back
     * alone never closes the activity.
     */
    @Override
    public void onBackPressed() {
        // Prompt para o Sair.
        final Dialog exitDialog = new Dialog (HoneycombBrothers.this,
                R.style.popupRationaleStyle);
        // Must come before setContentView, as Android requires window features to be requested
        // before content is set.
        exitDialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.levite_teach, null);
        Button yes = linearLayout.findViewById(R.id.yes);
        Button more = linearLayout.findViewById(R.id.more);
        Button no = linearLayout.findViewById(R.id.no);

        exitDialog.setContentView (linearLayout);
        exitDialog.show();

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                // The app closes at once unless exitCount is positive, the network is available,
                // nothing was purchased and more than one chapter was opened. In that case the exit
                // interstitial is shown instead, and the activity stays open. finishAffinity also
                // finishes the activities below this one in the task.
                if (exitCount > 0 && appHelper.isNetworkAvailable(activityContext) && !purchased) {
                    if(((BibleApplication) getApplication()).getOpenCount()>1) {
                        appHelper.showExitInterstitial(exitCount, activityContext);
                    } else {
                        appHelper.setExitFlag(getApplicationContext(), false);
                        finishAffinity();
                    }
                } else {
                    appHelper.setExitFlag(getApplicationContext(), false);
                    finishAffinity();
                }

            }
        });

        // "More" logs the event, opens the exit_url link, clears the exit flag and closes the
        // task, all without a further check.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();

                //Analytics event
                if (analytics != null) {
                    analytics.trackEvent(activityContext,
                            "Exit menu", "Button", "More");
                }

                // Abre link com aplicativos relacionados
                Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                urlIntent.setData(Uri.parse(getString(R.string.exit_url)));
                startActivity(urlIntent);
                appHelper.setExitFlag(getApplicationContext(), false);
                finishAffinity();
            }
        });

        // "No" only dismisses the dialog and leaves the activity as it was.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Instanciação básica.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reported_animals);

        // Guarda o contexto da activity.
        activityContext = this;

        // Define hostContext para o contexto atual. Usado por Loaders.
        hostContext = this;

        appHelper.setupWindow(this, getWindow());

        // Instancia as abas de livros.
        allBooksView = findViewById(R.id.allBooks);
        oldBooksView = findViewById(R.id.oldBooks);
        newBooksView = findViewById(R.id.newBooks);


        // Ultimo livro do NT.
        lastNtBook = Integer.parseInt(activityContext.getString(R.string.last_nt_book));

        LinearLayout topMenu = findViewById(R.id.topMenu);

        // With a dividing book number below 30 the tab row is hidden, but the saved lastTab is
        // still applied below.
        if (lastNtBook < 30) {
            topMenu.setVisibility(View.GONE);
        }

        // Le dados do shared preference.
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(this);
        // Reading state such as lastBook, lastTab, numRun and modType comes from appHelper's
        // preferences, while the verse time and the permission flags use the default shared
        // preferences.
        prefs = appHelper.getPreferences(activityContext);
        prefs.getInt("fontSize", 0);
        lastBook = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "allBooks");
        numRun = prefs.getInt("numRun", 0);
        isAlarm = prefs.getInt("isAlarm", 0);
        modType = prefs.getInt("modType", 1);
        String verseTime = share.getString("verTime", appHelper.getDefaultVerseTime());
        // When nothing is saved under "exits", the exit_inter resource gives the default, so that
        // resource must also parse as an integer.
        exitCount = prefs.getInt("exits", Integer.parseInt(getString(R.string.exit_inter)));
        purchased = prefs.getBoolean("isPurchased", false);
        extraData = prefs.getString("ExtraData", "");
        // Verifica permissões do App.
        boolean locationGranted = EasyPermissions.hasPermissions(hostContext.
                getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean phoneStateGranted = EasyPermissions.hasPermissions(hostContext.
                getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        // Settings.canDrawOverlays exists only from API 23, and the && stops it from being called
        // below that, where the flag is false.
        boolean overlayGranted = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                && (Settings.canDrawOverlays(activityContext));
        // Utiliza shared preference para registrar as permissões concedidas.
        share.edit().putBoolean("pref_perm_location", locationGranted).apply();
        share.edit().putBoolean("pref_perm_state", phoneStateGranted).apply();
        share.edit().putBoolean("pref_perm_overlay", overlayGranted).apply();

        // Lê preferências a partir do próprio xml.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        prefsEditor = prefs.edit();

        // Seta modo dia ou noite, de acordo com a preferência do usuário.
        AppCompatDelegate.setDefaultNightMode(modType);

        // Carrega valores repassados pelo contexto anterior
        Bundle intentAux = getIntent().getExtras();
        if (intentAux != null && !intentAux.isEmpty()) {
            ref = intentAux.getString("Ref");
        }
        // Normalising to "nulo" keeps the equals calls below from running on null.
        if (ref == null || ref.isEmpty()) {ref = "nulo";}

        // Analytics event
        if (analytics != null) {
            analytics.trackScreen(this,
                    "Home");
        }

        // Interstitial + Boas vindas
        if (ref.equals("Splash") || ref.equals("IntroActivity")) {
            appHelper.startToolbarOnLaunch(activityContext, analytics, "tool");
            numRun++;
            prefs.edit().putInt("numRun", numRun).apply();
            // Define alarme
            if (isAlarm==0 && getResources().getString(R.string.notification).equals("1")) {
                String[] timeParts = verseTime.split(":");
                int min = Integer.parseInt(timeParts[1]);
                int hr = Integer.parseInt(timeParts[0]);
                appHelper.setAlarm(1,(hr+":"+min), activityContext, "day", "UntilPharaoh", 1,"verTime");
                prefs.edit().putInt("isAlarm", 1).apply();
            }

            // Mostra pop up com interstitial.
            if (
                    (numRun == 3 ||
                            numRun == 5 ||
                            numRun == 7 ||
                            numRun == 9 ||
                            numRun == 12 ||
                            numRun == 15 ||
                            numRun == 18 ||
                            numRun == 22 ||
                            numRun == 27 ||
                            numRun == 33 ||
                            numRun == 38) &&
                            appHelper.isNetworkAvailable(activityContext)&&
                            ref!=null)
            {
                if(analytics!=null) {
                    appHelper.showInterstitial(analytics, activityContext, this);
                }
            }
        }

        // Seta headers.
        ActionBar bar = getSupportActionBar();
        // The custom toolbar view replaces the default title; titleView exists only when the
        // activity has an action bar.
        if (bar != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams")
            View abv = inflater.inflate(R.layout.promised_willingly, null);
            titleView = abv.findViewById(R.id.toolbar_title);
            bar.setDisplayShowTitleEnabled(false);
            bar.setCustomView(abv);
            bar.setDisplayShowCustomEnabled(true);
            bar.setElevation(0);
            titleView.setText(getResources().getString(R.string.title));
        }

        // Define layout.
        bookList = findViewById(R.id.librosList);

        // Realiza busca.
        bookList.setTextFilterEnabled(true);
        // selectTab must run before the loader starts, because onCreateLoader builds the query
        // from currentFilter. A lastTab other than the three known names leaves currentFilter
        // null.
        selectTab(lastTab);

        // Prepara o loader. Eventualmente o adapter será preenchido pelo
        // LoaderManager
        LoaderManager.getInstance(hostContext).initLoader(112, null, this);
        // The adapter starts with no cursor; onLoadFinished supplies one and onLoaderReset removes
        // it.
        bookAdapter = new VerseCursorAdapter(
                this,
                R.layout.stone_health,
                null,
                columnNames,
                columnViewIds,
                0
        ) {
            // The book name is restyled with the current font size each time a row view is built,
            // so a font change shows as rows are rebound.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView txtView = v.findViewById(R.id.gassistanceSpiritual);
                TextView txtBook = v.findViewById(R.id.libro_name);
                String text = txtBook.getText().toString();
                int fontSize = appHelper.getFontSize(activityContext);
                Spannable spannable = appHelper.styleBookName(text, fontSize);
                txtBook.setText(spannable);
                return v;
            }

        };
        bookList.setAdapter(bookAdapter);

        // Cria clique para tab 'ALL_BOOKS'.
        allBooksView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab listener animates the grid, saves the tab name, selects the tab and
                // restarts loader 112 in that order, so the query uses the new filter.
                appHelper.animateTabChange(bookList, 1000);
                // Salva a aba selecionada.
                prefsEditor.putString("lastTab", "allBooks").apply();
                selectTab("allBooks");
                // This uses loader id 112, as in onCreate. It runs after selectTab has set
                // currentFilter, which onCreateLoader reads.
                LoaderManager.getInstance(hostContext).restartLoader(112, null, HoneycombBrothers.this);
            }
        });

        // Cria clique para tab 'OLD_BOOKS'.
        oldBooksView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appHelper.animateTabChange(bookList, 1000);
                // Salva a aba selecionada.
                prefsEditor.putString("lastTab", "oldBooks").apply();
                selectTab("oldBooks");
                LoaderManager.getInstance(hostContext).restartLoader(112, null, HoneycombBrothers.this);
            }
        });

        // Cria clique para tab 'NEW_BOOKS'.
        newBooksView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appHelper.animateTabChange(bookList, 1000);
                // Salva a aba selecionada.
                prefsEditor.putString("lastTab", "newBooks").apply();
                selectTab("newBooks");
                LoaderManager.getInstance(hostContext).restartLoader(112, null, HoneycombBrothers.this);
            }
        });

        // Listener de cliques. Abre menu de navegação nos capítulos do livro selecionado
        bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView p, View v, int pos, long id) {
                // The book number is parsed from the row's visible number text (the "_id" column),
                // and then saved as lastBook so selectTab can scroll back to it.
                selectedBookNumber = v.findViewById(R.id.gassistanceSpiritual);
                int bookNumber = Integer.parseInt(selectedBookNumber.getText().toString());
                selectedBookName = v.findViewById(R.id.libro_name);
                String bookName = selectedBookName.getText().toString();
                prefsEditor.putInt("lastBook", bookNumber);
                prefsEditor.apply();

                v.setSelected(true);
                Intent chapIntent = new Intent(HoneycombBrothers.this, WickedInfant.class);
                chapIntent.putExtra("Book", bookNumber);
                chapIntent.putExtra("BookName", bookName);
                // The book opens at its last-read chapter ("last" + bookName, else 1), with its
                // chapter count.
                chapIntent.putExtra("Chap", Integer.parseInt(prefs.getString("last" + bookName, "1")));
                // A database is opened for each click only to read the chapter count, and closed
                // before the chapter screen starts.
                VerseDatabase books = new VerseDatabase(HoneycombBrothers.this);
                books.open();
                chapIntent.putExtra("ChapQuant", books.getChapterCount(bookNumber));
                books.close();
                startActivity(chapIntent);
            }
        });


        // Analytics event
        titleView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (analytics != null) {
                    analytics.trackEvent(activityContext,
                            "Home title", "Click", "Play");
                    appHelper.showInterstitial(analytics, activityContext, HoneycombBrothers.this);
                }
            }
        });
        // Gestos de deslizar trocam de aba.
        bookList.setOnTouchListener(new SwipeListener(this) {
            @Override
            public void onSwipePrevious() {
               pageTurn("prev");
            }

            @Override
            public void onSwipeNext() {
                pageTurn("next");
            }
        });

        // The rate prompt is posted only here, 7 seconds after onCreate; onPause removes it, so
        // leaving the screen sooner skips it until the activity is created again.
        ratePromptTask = new Runnable() {
            @Override
            public void run() {
                pendingPrompt = appHelper.showRatePrompt(activityContext);
            }
        };

        // Agenda a tarefa após 7 segundos.
        handler.postDelayed(ratePromptTask, 7000);
    }


    // Prepara menu OverFlow + Menu com ícones.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers separate the menu groups defined in the accursed_manasseh menu resource.
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.accursed_manasseh, menu);
        MenuItem nightMode = menu.findItem(R.id.menu_night);
        menu.findItem(R.id.notes);
        MenuItem reloadItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        // The store and video items stay visible only when isLinkOffered passes for "str" and
        // "vid", the same keys passed to openOfferedLink() when they are tapped.
        if(!appHelper.isLinkOffered(activityContext,"str")){
            reloadItem.setVisible(false);
        }
        if(!appHelper.isLinkOffered(activityContext,"vid")){
            videoItem.setVisible(false);
        }

        // Seta título do menu de acordo com o modo
        if (modType == AppCompatDelegate.MODE_NIGHT_YES)
        {
            nightMode.setTitle(getResources().getString(R.string.menu_day));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the exit flag, dismissing the prompt and removing the pending task keep them
        // from outliving this activity.
        appHelper.setExitFlag(this, false);
        extraData = null;
        if(pendingPrompt!=null) {
            pendingPrompt.dismiss();
        }

        handler.removeCallbacks(ratePromptTask);

        // An empty "ExtraData" is written to "BiblePreferences" with MODE_MULTI_PROCESS, so the
        // next onCreate has no screen to route to from that file.
        SharedPreferences groupSharedPerf = getApplicationContext()
                .getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
        groupSharedPerf.edit().putString("ExtraData", "").apply();
    }


    // Ações ao clicar nos itens do menu de Overflow.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Manutenção do modo (claro e escuro) entre destroys.
        if (id == R.id.menu_night) {

            //Analytics event
            if (analytics != null) {
                analytics.trackEvent(activityContext,
                        "Home menu", "Click", "Night");
            }

            // Alterna entre modo claro (1) e escuro (2).
            if (modType == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = AppCompatDelegate.MODE_NIGHT_YES;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = AppCompatDelegate.MODE_NIGHT_NO;
            }

            //Guarda modo no shared preference.
            prefs.edit().putInt("modType", modType).apply();

            //Atualiza activity para gerar as trocas desejadas.
            this.recreate();

            return true;
        }
        // launchIntent stays null for items that act on their own (store, video, rate) and for
        // "Remove ads" without both ids, so nothing is started for them.
        Intent launchIntent = null;
        switch (id) {
            case R.id.menu_fav:
                if (analytics != null) {
                    analytics.trackEvent(activityContext,
                            "Home menu", "Click", "Favorites");
                }
                launchIntent = new Intent(this, BrotherSyrians.class);
                break;
            case R.id.menu_high:
                if (analytics != null) {
                    analytics.trackEvent(activityContext,
                            "Home menu", "Click", "Marked");
                }
                launchIntent = new Intent(this, StavesRemainder.class);
                break;
            case R.id.menu_notes:
                if (analytics != null) {
                    analytics.trackEvent(activityContext,
                            "Home menu", "Click", "Notes");
                }
                launchIntent = new Intent(this, NotesActivity.class);
                break;


            case R.id.menu_store:
                if (analytics != null) {
                    analytics.trackEvent(activityContext,
                            "Home menu", "Click", "Store");
                }
                appHelper.openOfferedLink(activityContext, "str");
                break;
            case R.id.menu_more:
                if (analytics != null) {
                    analytics.trackEvent(activityContext,
                            "Home menu", "Click", "More apps");
                }
                // Abre link com aplicativos relacionados
                launchIntent = new Intent(Intent.ACTION_VIEW);
                launchIntent.setData(Uri.parse(getResources().getString(R.string.exit_url)));
                break;
            case R.id.menu_settings:
                if (analytics != null) {
                    analytics.trackEvent(activityContext,
                            "Home menu", "Click", "Settings");
                }
                launchIntent = new Intent(this, SettingsActivity.class);
                break;
            case R.id.menu_rateus:
                if (analytics != null) {
                    analytics.trackEvent(activityContext,
                            "Home menu", "Click", "Rate Us");
                }
                appHelper.rateApp(activityContext);
                break;
            case R.id.menu_share:
                if (analytics != null) {
                    analytics.trackEvent(activityContext,
                            "Home menu", "Click", "Share app");
                }
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_title));
                // The shared text ends with a Play Store link built from this app's package name.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_body)+"\n https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName());
                sharingIntent.setType("text/plain");
                launchIntent = Intent.createChooser(sharingIntent, getResources().getString(R.string.menu_share));
                break;
            case R.id.menu_video:
                if (analytics != null) {
                    analytics.trackEvent(activityContext,
                            "Home menu", "Click", "Video");
                }
                appHelper.openOfferedLink(activityContext, "vid");
                break;
            case R.id.menu_ads:
                if (analytics != null) {
                    analytics.trackEvent(activityContext,
                            "Home menu", "Click", "Remove ads");
                }
                // The remove-ads screen opens only when both product_id and merchant_id are set;
                // otherwise the tap only logs the event.
                if (!getResources().getString(R.string.product_id).equals("") &&
                        !getResources().getString(R.string.merchant_id).equals("")) {
                    launchIntent = new Intent(this, RemoveAdsActivity.class);
                }
                break;
            case R.id.menu_feedback:
                if (analytics != null) {
                    analytics.trackEvent(activityContext,
                            "Home menu", "Click", "Feedback");
                }
                // The type message/rfc822 limits the chooser to email apps; the subject is the
                // feedback title followed by the package name.
                launchIntent = new Intent(Intent.ACTION_SEND);
                launchIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[] {getResources().getString(R.string.email)});
                launchIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
                        .getString(R.string.feedback_title) +
                        ": " + getPackageName());
                launchIntent.setType("message/rfc822");
                launchIntent = Intent.createChooser(launchIntent, getResources()
                        .getString(R.string.feedback_client));

                break;
            default:
                break;
        }

        // Abre activity.
        if (launchIntent != null) {
            startActivity(launchIntent);
        }
        return true;
    }

    /**
     * Cancels the pending rate prompt; onResume does not post it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(ratePromptTask);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The exit flag is also checked in onStart, so the activity closes on return when another
        // screen has asked the app to exit.
        if (appHelper.isExitRequested(this)){
            finish();
        }

        // A saved ExtraData value opens its screen once. The value is cleared, in the field and in
        // prefs, only when it names a known screen, so an unknown value stays stored.
        if(extraData!=null && !extraData.equals("")) {

            Intent intent = null;
            switch (extraData) {
                case "Favorites":
                    intent = new Intent(activityContext, BrotherSyrians.class);
                    break;
                case "Notes":
                    intent = new Intent(activityContext, NotesActivity.class);
                    break;
                case "Daily":
                    intent = new Intent(activityContext, GoshenWithin.class);
                    // For "Daily", getDailyExtras returns a list read by position: 0 chapter
                    // count, 1 verse text, 2 book id, 3 book name, 4 verse number, 5 chapter
                    // number, 7 background image. When the list is empty the daily screen opens
                    // with no extras.
                    ArrayList<String> vetorExtras = appHelper.getDailyExtras(activityContext);
                    if (vetorExtras.size() > 0) {

                        int chapQuant = Integer.parseInt(vetorExtras.get(0));
                        String v_text = vetorExtras.get(1);
                        int b_id = Integer.parseInt(vetorExtras.get(2));
                        String b_name = vetorExtras.get(3);
                        int v_number = Integer.parseInt(vetorExtras.get(4));
                        int c_number = Integer.parseInt(vetorExtras.get(5));
                        Integer.parseInt(vetorExtras.get(6));
                        int img = Integer.parseInt(vetorExtras.get(7));

                        intent.putExtra("ChapQuant", chapQuant);
                        intent.putExtra("v_text", v_text);
                        intent.putExtra("b_name", b_name);
                        intent.putExtra("v_number", v_number);
                        intent.putExtra("c_number", c_number);
                        intent.putExtra("b_id", b_id);
                        intent.putExtra("imgBg", img);
                        intent.putExtra("from", "daily");
                    }
                    break;
                case "Random":
                    intent = new Intent(activityContext, GoshenWithin.class);
                    break;
                case "Settings":
                    intent = new Intent(activityContext, SettingsActivity.class);
                    break;
            }
            // Abre activity.
            if (intent != null) {
                extraData=null;
                prefs.edit().putString("ExtraData", "").apply();

                // FLAG_ACTIVITY_NEW_TASK is added to every routed screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (appHelper.isExitRequested(this)){
            finish();
        }
    }

    // Retorno do cursor de invocação de loader.
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new CursorLoader(hostContext,
                currentFilter,
                null,
                null,
                null,
                null);
    }

    /**
     * Passing null makes the adapter drop its cursor when the loader's data is reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        bookAdapter.swapCursor(null);
    }

}
