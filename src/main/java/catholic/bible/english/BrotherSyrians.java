/*
 * Shows the user's favourite verses as a list and lets each verse be copied, shared, unfavourited,
 * colour-marked, annotated or opened at its chapter. onCreate opens VerseDatabase, builds the list
 * and starts loader 112, and onLoadFinished hands each cursor from AbandonRefused.CONTENT_URI to a
 * VerseCursorAdapter whose getView rewrites every row: book name, translated HTML text, mark
 * colour and font size. Context-menu actions read the tapped row's text views rather than the
 * cursor, write through favoritesDb, then restart loader 112 so the list is rebuilt from stored
 * state. Colour marking takes two calls: showMarkSheet saves the verse id and position in
 * preferences and opens a bottom sheet, and onColorPicked reads them back, saves the mark and
 * dismisses the sheet.
 */
package catholic.bible.english;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BrotherSyrians extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Cursor columns bound by the adapter, paired by index with viewIds, so "libro" lands in
     * ver_book and "mark" in ver_mark; both arrays must keep the same length and order.
     */
    String[] projection = {
            "_id",
            "texto",
            "numero",
            "capitulo",
            "libro",
            "mark"};

    /**
     * Target views for projection, in the same order; getView later reads ver_book as a numeric
     * book id and ver_mark as a mark code.
     */
    int[] viewIds = {
            R.id.ver_id,
            R.id.ver_texto,
            R.id.ver_num,
            R.id.ver_chap,
            R.id.ver_book,
            R.id.ver_mark};

    private VerseCursorAdapter adapter;
    /**
     * Kept so onColorPicked can close the sheet opened by showMarkSheet; null until the first mark
     * request.
     */
    private BottomSheetDialog markBottomSheet;
    private ListView versesList;
    private VerseDatabase favoritesDb;
    /**
     * These row views are reassigned on every getView call, so they point at the last row bound;
     * handlers that act on a tapped row look its views up again.
     */
    private TextView chapterTextView;
    private TextView verseNumTextView;
    private TextView bookTextView;
    private TextView verseTextView;
    private RelativeLayout loadingLayout;
    private TextView markTextView;
    private TextView bookIdTextView;
    private TextView toolbarTitle;
    private TextView verseIdTextView;
    /**
     * Font size read from preferences; 0, the default, leaves the layout's own text sizes in
     * place.
     */
    private int fontSize;
    private float verseTextSize;
    private float bookTextSize;
    private NoteManager noteManager = new NoteManager(this);
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private SharedPreferences prefs;
    /**
     * Paints unmarked rows and is the colour onCreateContextMenu compares against to choose
     * between adding and removing a mark.
     */
    private int whiteColor;
    private int markColor;
    /**
     * Set to this activity in onCreate, as is context; both are used from the anonymous listeners
     * and the adapter.
     */
    private AppCompatActivity host;
    public Context context;
    private String translation;

    @Override
    public void onBackPressed() {
        // Requests the slide-to-the-right exit animation before the back press finishes the
        // screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    //Create Context Menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.present_assistance, menu);

        // Items come from the inflated menu; their titles and visibility are adjusted below for
        // the tapped verse.
        MenuItem addFav = menu.findItem(R.id.fav);
        MenuItem addMark = menu.findItem(R.id.mark);
        MenuItem shareWhats = menu.findItem(R.id.whats);
        MenuItem listenVerse = menu.findItem(R.id.listen);
        //get textviews
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout verseView = (RelativeLayout) info.targetView;
        // Looked up inside the long-pressed row, so the favourite check uses that verse's id, not
        // the last row bound by getView.
        TextView verseIdTextView = (TextView) verseView.findViewById(R.id.ver_id);
        String verseId = String.valueOf(verseIdTextView.getText());
        // The listen action is always hidden on this screen.
        listenVerse.setVisible(false);

        // The WhatsApp item appears only when the app is installed, which is what allows the whats
        // case to target that package directly.
        if (appHelper.isWhatsAppInstalled(context))
            shareWhats.setVisible(true);
        else
            shareWhats.setVisible(false);


        // Already a favourite, so the item is relabelled to remove it; otherwise it keeps the
        // title from the menu resource.
        if (favoritesDb.isFavorite(verseId)) {
            addFav.setTitle(getResources().getText(R.string.fav_del));
        }

        //Select ADD MARK or REMOVE MARK
        ColorDrawable viewColor = (ColorDrawable) verseView.getBackground();
        // Row backgrounds are painted by getView, so white means the verse is unmarked and the
        // item offers a mark; any other colour offers removal.
        if (viewColor.getColor() == whiteColor) {
            addMark.setTitle(getResources().getText(R.string.mark));
        } else {
            addMark.setTitle(getResources().getText(R.string.mark_del));
        }


    }


    //Handle context menu actions
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // position counts the non-selectable header at index 0, so the first verse is at 1.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        RelativeLayout verseHolder;
        verseHolder = (RelativeLayout) info.targetView;
        TextView verseIdTxt = (TextView) verseHolder.findViewById(R.id.ver_id);
        TextView verseNumTxt = (TextView) verseHolder.findViewById(R.id.ver_num);
        TextView verseTxt = (TextView) verseHolder.findViewById(R.id.ver_texto);
        TextView chapTxt = (TextView) verseHolder.findViewById(R.id.ver_chap);
        TextView bookIdTxt = (TextView) verseHolder.findViewById(R.id.ver_book);
        TextView verseMark = (TextView) verseHolder.findViewById(R.id.ver_mark);

        // Values come from the row views as getView left them: bookName holds the translated long
        // name and chapter already ends with ":".
        String verseId = String.valueOf(verseIdTxt.getText());
        String verseNum = String.valueOf(verseNumTxt.getText());
        String chapter = String.valueOf(chapTxt.getText());
        String verseText = String.valueOf(verseTxt.getText());
        String bookName = String.valueOf(bookIdTxt.getText());
        String verseMarkStr = String.valueOf(verseMark.getText());

        // Builds the reference line; for example book "Genesis", chapter "1:" and verse "3" give
        // "✝ Genesis 1:3".
        String capText = "✝ " + bookName + " " + chapter + verseNum;
        // Share text is the reference, the quoted verse, the app title and a store link built from
        // this package name, separated by blank lines.
        String shareString = capText + "\n\n" + "\"" + verseText + "\"\n\n"
                + getResources().getString(R.string.title) + "\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName();

        switch (item.getItemId()) {
            case R.id.copy:
                // Copy verse to clipboard
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Only copies and confirms when the clipboard service is available.
                if (clipboard != null) {
                    clipboard.setText(shareString);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;

            case R.id.fav:
                //Add or Delete item to Database
                if (favoritesDb.toggleFavorite(verseId)) {
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");

                // Reloading drops an unfavourited verse from the list.
                LoaderManager.getInstance(host).restartLoader(112, null, this);
                return true;

            case R.id.mark:

                // The current background is the start colour of the fade to white when an existing
                // mark is removed.
                int currentColor = ((ColorDrawable) verseHolder.getBackground()).getColor();
                //Put data to Shared Preferences
                if (verseMarkStr.equals("0")) {
                    // The position counts the header row, and onColorPicked passes it to
                    // getViewByPosition unchanged.
                    showMarkSheet(verseId, position);
                } else {
                    // A mark value of 0 clears the mark, then the row fades to white over 300 ms.
                    favoritesDb.setMark(verseId, 0);
                    appHelper.animateBackgroundColor(context, verseHolder, currentColor, whiteColor, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }

                // Runs in both branches, so after showMarkSheet the list reloads before a colour
                // has been chosen, and again in onColorPicked.
                LoaderManager.getInstance(host).restartLoader(112, null, this);
                return true;

            case R.id.note:
                // The id comes from the "_id" column, so it parses as a number.
                noteManager.openNote(Integer.parseInt(verseId));
                return true;

            case R.id.whats:
                Intent whats = new Intent();
                whats.setAction(Intent.ACTION_SEND);
                // Limits the send intent to the WhatsApp package; the menu item is only visible
                // when it is installed.
                whats.setPackage("com.whatsapp");
                whats.putExtra(Intent.EXTRA_TEXT, shareString);
                whats.setType("text/plain");
                startActivity(whats);
                return true;

            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                sendIntent.setType("text/plain");
                // Other apps receive the same share text through the system chooser.
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before the list and content views are looked up below.
        setContentView(R.layout.spartans_jephthah);

        context = this;
        host = this;
        appHelper.setupWindow(this, getWindow());


        // The title is shown by a custom header view instead of the default action bar title;
        // toolbarTitle is only assigned inside this block.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater inflater = LayoutInflater.from(this);
            View headerView = inflater.inflate(R.layout.promised_willingly, null);

            toolbarTitle = (TextView) headerView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(headerView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (analytics != null)
            analytics.trackScreen(this, "Favorites");

        toolbarTitle.setText(getResources().getString(R.string.favorites));

        // Holds fontSize, the "ExtraData" entry cleared in onResume, and the verse id and position
        // that showMarkSheet passes to onColorPicked.
        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        translation = appHelper.getTranslation(context);

        fontSize = prefs.getInt("fontSize", 0);
        // Loader id 112 is the same id every restartLoader call uses to refresh this list.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        whiteColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);

        //Open database
        favoritesDb = new VerseDatabase(this);
        // Stays open for the activity's life and is closed in onDestroy; getView, the menus and
        // onColorPicked all query it.
        favoritesDb.open();

        // Find ListView to populate
        versesList = findViewById(R.id.versiculosList);
        // A white full-screen overlay with a centred 100x100 px spinner hides the list until the
        // first cursor arrives in onLoadFinished.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setIndeterminate(true);
        // The same spinner is also added to the loading overlay below.
        versesList.setEmptyView(progressBar);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(100, 100);
        adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, adParams);
        ViewGroup contentPanel = (ViewGroup) findViewById(android.R.id.content);
        contentPanel.addView(loadingLayout);

        // Large title shown as the list's first row.
        TextView quoteTextView = new TextView(this);
        quoteTextView.setText(getResources().getString(R.string.favorites));
        quoteTextView.setTextSize(34);
        quoteTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
        quoteTextView.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15), 0, appHelper.dpToPx(context, 15));
        quoteTextView.setGravity(Gravity.START);

        // A newly created TextView has no layout params, so the else branch normally builds
        // MATCH_PARENT width and WRAP_CONTENT height.
        AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams) quoteTextView.getLayoutParams();
        if (headerParams != null) {
            headerParams.width = AbsListView.LayoutParams.MATCH_PARENT;
            headerParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }

        quoteTextView.setLayoutParams(headerParams);

        // Added as non-selectable, which shifts every verse's list position up by one.
        versesList.addHeaderView(quoteTextView, null, false);

        // Starts without a cursor; rows appear once onLoadFinished swaps one in.
        adapter = new VerseCursorAdapter(this, R.layout.israel_strange, null, projection, viewIds, 0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super binds the cursor columns into the row views following projection and
                // viewIds; the code below rewrites those values.
                View view = super.getView(position, convertView, parent);

                verseIdTextView = (android.widget.TextView) view.findViewById(R.id.ver_id);
                verseTextView = (android.widget.TextView) view.findViewById(R.id.ver_texto);
                verseNumTextView = (android.widget.TextView) view.findViewById(R.id.ver_num);
                markTextView = (android.widget.TextView) view.findViewById(R.id.ver_mark);
                chapterTextView = (android.widget.TextView) view.findViewById(R.id.ver_chap);
                bookTextView = (android.widget.TextView) view.findViewById(R.id.ver_book);
                bookIdTextView = (android.widget.TextView) view.findViewById(R.id.book_id);
                ImageView verContext = (android.widget.ImageView) view.findViewById(R.id.ver_menu);

                // ver_book still holds the raw "libro" number here; it is copied to book_id before
                // ver_book is overwritten with the name, so the click handler can read the id
                // back.
                int bookId = Integer.parseInt(bookTextView.getText().toString());
                String bookLong = favoritesDb.getBookName(bookId);
                String chapText = chapterTextView.getText().toString();

                String bookStringTranslate = appHelper.translate(bookLong, translation);
                // The verse text is translated and then rendered as HTML.
                String verseStringTranslate = appHelper.translate(verseTextView.getText().toString(), translation);

                String mark = String.valueOf(markTextView.getText());

                //Populate views
                bookIdTextView.setText(bookTextView.getText().toString());
                verseTextView.setText(Html.fromHtml(verseStringTranslate));
                bookTextView.setText(bookStringTranslate);
                // The chapter is shown as, for example, "3:", so the reference reads "3:16"; the
                // click handler strips the colon again.
                chapterTextView.setText(chapText + ":");

                // 0 means unmarked, and 1 means the default markColor. Any other value is a colour
                // int stored by onColorPicked, so setMark(id, yellow) is painted back as yellow.
                int verMark = Integer.parseInt(mark), rowColor;

                // Example: mark "1" paints markColor; a stored colour int paints that colour.
                if (verMark == 1) rowColor = markColor;
                else rowColor = verMark;
                //Paint backgrounds
                if (mark.equals("0")) view.setBackgroundColor(whiteColor);
                else view.setBackgroundColor(rowColor);

                float deviceFontScale = getResources().getDisplayMetrics().scaledDensity;
                verseTextSize = verseTextView.getTextSize() / deviceFontScale;
                bookTextSize = bookTextView.getTextSize() / deviceFontScale;


                // A positive fontSize overrides the layout in sp, with headings 2 larger; fontSize
                // 18 gives 20 for book, chapter and number, and 18 for the verse.
                if (fontSize > 0) {
                    bookTextView.setTextSize(fontSize + 2);
                    chapterTextView.setTextSize(fontSize + 2);
                    verseNumTextView.setTextSize(fontSize + 2);
                    verseTextView.setTextSize(fontSize);
                }

                // Each bound row opens its verse's chapter when tapped, reading the values getView
                // stored in the row.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView verNum = (TextView) v.findViewById(R.id.ver_num);
                        TextView verBook = (TextView) v.findViewById(R.id.ver_book);
                        TextView verChap = (TextView) v.findViewById(R.id.ver_chap);
                        TextView verBookId = (TextView) v.findViewById(R.id.book_id);

                        String book = verBook.getText().toString();
                        // The chapter view holds text such as "3:", so only the number is taken
                        // before parsing.
                        String chapCode = appHelper.extractNumber(verChap.getText().toString());
                        int chapter = Integer.parseInt(chapCode);
                        int bookId = Integer.parseInt(verBookId.getText().toString());
                        int passage = Integer.parseInt(verNum.getText().toString());
                        int tabOpen = 0;
                        // The book's chapter count is looked up by numeric id and passed along
                        // with the verse position; tabOpen is always 0 here.
                        int chapters = favoritesDb.getChapterCount(bookId);

                        appHelper.openChapter(context,
                                book, chapter, bookId, passage, chapters, tabOpen);

                    }

                });

                // The row's menu icon opens the same context menu as a long press; this works
                // because the list is registered for context menus below.
                verContext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BrotherSyrians.this.openContextMenu(v);
                    }

                });

                return view;
            }

        };
        // Enables long-press menus, which onCreateContextMenu and onContextItemSelected handle.
        registerForContextMenu(versesList);
        versesList.setAdapter(adapter);

        versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Marks the row selected and reloads the list.
                view.setSelected(true);
                LoaderManager.getInstance(host).restartLoader(112, null, BrotherSyrians.this);
            }

        });

    }

    @Override
    public void onDestroy() {
        // Closes the database opened in onCreate.
        favoritesDb.close();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clear the ExtraData preference
        final SharedPreferences.Editor prefEditor = prefs.edit();
        // Every return to the foreground stores an empty string under "ExtraData".
        prefEditor.putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up/Home closes this screen, then the item also goes to super.
                finish();
                break;


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the tapped colour button from the mark sheet. The verse id and position come from
     * the preferences that showMarkSheet wrote, defaulting to "1" and 0 when absent.
     */
    public void onColorPicked(View v) {
        String verseId = prefs.getString("ver_id_color", "1");
        int verPos = prefs.getInt("ver_position_color", 0);
        // The saved position includes the header row and is used unchanged to find the row view to
        // animate.
        View verseHolder = appHelper.getViewByPosition(verPos, versesList);
        // The colour palette offered by the sheet; each colour's int value is what setMark stores
        // and what getView paints back.
        int gray = getResources().getColor(R.color.wtheseCannot);
        int blue = getResources().getColor(R.color.rmilitaryBenjamin);
        int green = getResources().getColor(R.color.cpeaceTabernacle);
        int skyBlue = getResources().getColor(R.color.msuddenlyAdmirable);
        int marineBlue = getResources().getColor(R.color.gfightersPeople);
        int pink = getResources().getColor(R.color.dcherubimCountenance);
        int yellow = getResources().getColor(R.color.ocrucifiedShapely);
        int orange = getResources().getColor(R.color.sadheringComparison);
        int violet = getResources().getColor(R.color.vzedekiahStrengthened);
        int brown = getResources().getColor(R.color.cpeopleArrival);

        // Each case does the same thing with its own colour: when setMark returns true the row
        // fades from white to that colour over 300 ms with a mark_ok snackbar, and when it returns
        // false the row fades from that colour back to white.
        switch (v.getId()) {

            case R.id.gray:
                //Paint backgorund
                if (favoritesDb.setMark(verseId, gray)) {
                    appHelper.animateBackgroundColor(context, verseHolder, whiteColor, gray, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackgroundColor(context, verseHolder, gray, whiteColor, 300, 0);
                }

                break;

            case R.id.blue:
                //Paint backgorund
                if (favoritesDb.setMark(verseId, blue)) {
                    appHelper.animateBackgroundColor(context, verseHolder, whiteColor, blue, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackgroundColor(context, verseHolder, blue, whiteColor, 300, 0);
                }

                break;

            case R.id.green:
                //Paint backgorund
                if (favoritesDb.setMark(verseId, green)) {
                    appHelper.animateBackgroundColor(context, verseHolder, whiteColor, green, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackgroundColor(context, verseHolder, green, whiteColor, 300, 0);
                }

                break;

            case R.id.skyblue:
                //Paint backgorund
                if (favoritesDb.setMark(verseId, skyBlue)) {
                    appHelper.animateBackgroundColor(context, verseHolder, whiteColor, skyBlue, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackgroundColor(context, verseHolder, skyBlue, whiteColor, 300, 0);
                }

                break;

            case R.id.marineblue:
                //Paint backgorund
                if (favoritesDb.setMark(verseId, marineBlue)) {
                    appHelper.animateBackgroundColor(context, verseHolder, whiteColor, marineBlue, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackgroundColor(context, verseHolder, marineBlue, whiteColor, 300, 0);
                }

                break;

            case R.id.pink:
                //Paint backgorund
                if (favoritesDb.setMark(verseId, pink)) {
                    appHelper.animateBackgroundColor(context, verseHolder, whiteColor, pink, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackgroundColor(context, verseHolder, pink, whiteColor, 300, 0);
                }

                break;

            case R.id.yellow:
                //Paint backgorund
                if (favoritesDb.setMark(verseId, yellow)) {
                    appHelper.animateBackgroundColor(context, verseHolder, whiteColor, yellow, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackgroundColor(context, verseHolder, yellow, whiteColor, 300, 0);
                }

                break;

            case R.id.orange:
                //Paint backgorund
                if (favoritesDb.setMark(verseId, orange)) {
                    appHelper.animateBackgroundColor(context, verseHolder, whiteColor, orange, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackgroundColor(context, verseHolder, orange, whiteColor, 300, 0);
                }

                break;

            case R.id.violet:
                //Paint backgorund
                if (favoritesDb.setMark(verseId, violet)) {
                    appHelper.animateBackgroundColor(context, verseHolder, whiteColor, violet, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackgroundColor(context, verseHolder, violet, whiteColor, 300, 0);
                }

                break;

            case R.id.brown:
                //Paint backgorund
                if (favoritesDb.setMark(verseId, brown)) {
                    appHelper.animateBackgroundColor(context, verseHolder, whiteColor, brown, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackgroundColor(context, verseHolder, brown, whiteColor, 300, 0);
                }
                break;

        }

        // Runs after any button, including ids matched by no case: the list reloads so getView
        // repaints from stored marks, and the sheet closes.
        v.setSelected(true);
        LoaderManager.getInstance(host).restartLoader(112, null, this);
        if (markBottomSheet != null) markBottomSheet.dismiss();

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the whole provider URI with no projection, selection or sort; the loader id and
        // args are not used.
        Uri uri = AbandonRefused.CONTENT_URI;
        return new CursorLoader(this, uri, null, null, null, null);
    }

    /**
     * The id and position go through preferences because the sheet's buttons reach onColorPicked
     * with only the tapped view. apply() updates the in-memory values at once, so the later read
     * sees them.
     */
    public void showMarkSheet(String verseId, int verPos) {
        final SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("ver_id_color", verseId);
        prefEditor.putInt("ver_position_color", verPos);
        prefEditor.apply();
        // Inflates the sheet layout whose colour buttons end up in onColorPicked.
        View v = getLayoutInflater().inflate(R.layout.announce_conversation, null);
        // Kept in a field so onColorPicked can dismiss it once a colour is chosen.
        markBottomSheet = new BottomSheetDialog(this);
        markBottomSheet.setContentView(v);
        markBottomSheet.show();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hides the white loading overlay once any result arrives, including an empty one.
        loadingLayout.setVisibility(View.INVISIBLE);
        // swapCursor returns the old cursor without closing it; the loader owns and closes the
        // cursors it delivers.
        adapter.swapCursor(data);
        // An empty result shows a long snackbar, which repeats on each reload that finds no
        // favourites, for example after the last one is removed.
        if (data.getCount() == 0)
            appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.favorites_empty)), "LONG");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This called when the last cursor
        // provided to onLoadFinished()
        // above is about to be closed.
        // We need to make sure
        // we are no longer using it.
        adapter.swapCursor(null);
    }

}
