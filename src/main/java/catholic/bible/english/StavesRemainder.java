/*
 * Shows the user's marked (highlighted) verses in a list and lets each one be shared, copied,
 * favorited, marked or unmarked, annotated, or opened in its chapter. Rows come from a
 * CursorLoader on AbandonRefused.MARKED_URI under loader id 112. onLoadFinished swaps that cursor
 * into an anonymous VerseCursorAdapter, whose getView rewrites each row's bound text into display
 * form. After a favorite or mark change, the activity restarts the same loader so the list
 * re-queries. Marking takes two steps: showMarkPicker saves the verse id and row position in
 * preferences and opens a bottom sheet, then onColorPicked reads them back to write the color and
 * animate that row. The VerseDatabase is opened in onCreate and closed in onDestroy.
 */
package catholic.bible.english;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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

public class StavesRemainder extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Built at field initialisation with this activity; here it is only used to open the note for
     * a verse id from the context menu.
     */
    private NoteManager notes = new NoteManager(this);
    private ListView versesList;
    private SharedPreferences prefs;
    private VerseCursorAdapter adapter;
    /**
     * Set to this in onCreate; passed to the helper calls that need a Context.
     */
    public Context context;
    private int fontSize;
    private VerseDatabase database;
    private TextView toolbarTitle;
    /**
     * darkGrayColor is the background of an unmarked row; onCreateContextMenu compares a row's
     * background against it. markColor replaces a stored mark value of 1 in getView.
     */
    private int darkGrayColor, markColor;
    /**
     * Overwritten on every getView call, so these fields point at whichever row was bound last,
     * not at a particular verse.
     */
    private TextView verseText, bookView,
            verseNumView, markView, chapterView, verseIdView, bookIdView;
    private float verseTextSizeSp, bookTextSizeSp;
    /**
     * Null until showMarkPicker first runs; holds the most recent sheet so onColorPicked can
     * dismiss it.
     */
    private BottomSheetDialog bottomSheet;
    // As informações sobre o Analytics
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private String translation;
    /**
     * Same instance as context; used as the LoaderManager owner when restarting loader 112.
     */
    private AppCompatActivity owner;
    /**
     * Paired by index with viewIds, so _id fills ver_id, texto fills ver_texto, numero fills
     * ver_num, capitulo fills ver_chap, libro fills ver_book and mark fills ver_mark.
     */
    String[] projection = {"_id", "texto", "numero", "capitulo", "libro", "mark"};
    private RelativeLayout loadingLayout;
    // Os campos para os dados mapeados para as vis√µes
    int[] viewIds = {R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark};

	@Override
	public void onBackPressed() {
        // The slide transition is set before super so it applies to the back navigation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // All values are read back from the long-pressed row's TextViews, not the cursor, so they
        // are in the display form getView wrote: a translated book name that may start with the
        // block glyph, and a chapter ending in a colon.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        RelativeLayout relativeLayout = (RelativeLayout) info.targetView;
        TextView verseId = (TextView) relativeLayout.findViewById(R.id.ver_id);
        TextView verseNum = (TextView) relativeLayout.findViewById(R.id.ver_num);
        TextView verseText = (TextView) relativeLayout.findViewById(R.id.ver_texto);
        TextView verseChap = (TextView) relativeLayout.findViewById(R.id.ver_chap);
        TextView verseBook = (TextView) relativeLayout.findViewById(R.id.ver_book);
        TextView verseMark = (TextView) relativeLayout.findViewById(R.id.ver_mark);
		
        String idString = String.valueOf(verseId.getText());
        String numString = String.valueOf(verseNum.getText());
        String chapString = String.valueOf(verseChap.getText());
        String textString = String.valueOf(verseText.getText());
        String bookString = String.valueOf(verseBook.getText());
        String markString = String.valueOf(verseMark.getText());
		
		// A marked row's book text starts with the block glyph added in getView, and it is swapped
		// for a cross in the shared text, so "█ Genesis" becomes "✝ Genesis".
		String title = bookString.replace("\u2588", "\u271D");
		// The chapter text already ends with ":", so chapter "3" and verse "16" give " 3:16".
		String ref = " " + chapString + numString;
		String content = "\n\n" + '"' + textString + '"' + "\n\n";
		String footer = getResources().getString(R.string.title) + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();
		
		final String msg = title + ref + content + footer;
		
        // Each handled item returns true; any other id falls through to the superclass.
        switch (item.getItemId()) {
            case R.id.whats:
                final Intent waIntent = new Intent();
                waIntent.setAction(Intent.ACTION_SEND);
                // setPackage limits the send to WhatsApp; onCreateContextMenu shows this item only
                // when isWhatsAppInstalled returns true.
                waIntent.setPackage("com.whatsapp");
                waIntent.putExtra(Intent.EXTRA_TEXT, msg);
                waIntent.setType("text/plain");
                startActivity(waIntent);
                return true;
            case R.id.share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Adiciona o assunto
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                // Adiciona um texto
                shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                // Define o tipo de dado
                shareIntent.setType("text/plain");
                // Fazer o sistema chooser exibir
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
                return true;
            case R.id.copy:
                // Copiar para a √°rea de transfer√™ncia
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    clipboardManager.setText(msg);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            case R.id.fav:
                // toggleFavorite returns the new state, so true means the verse was just made a
                // favorite and false means it was removed; the loader restart then re-queries the
                // list.
                boolean fav = database.toggleFavorite(idString);
                // Se o item foi marcado como favorito ou desmarcado, mostrar uma mensagem
                if (fav) {
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                // Recarregar o Cursor
                LoaderManager.getInstance(owner).restartLoader(112, null, this);
                return true;
            case R.id.mark:
                // Reads the row's current color for the unmark animation; this cast requires the
                // row background to be a plain ColorDrawable.
                int bgColor = ((ColorDrawable) relativeLayout.getBackground()).getColor();
                // A mark value of "0" means unmarked. Unmarked verses open the color picker;
                // marked ones are reset to 0 and faded back to dark gray. The loader restart below
                // runs in both branches, so in the picker branch it runs before a color is chosen,
                // and onColorPicked restarts it again.
                boolean isMarked = !markString.equals("0");
                if (!isMarked) {
                    showMarkPicker(idString, position);
                } else {
                    database.setMark(idString, 0);
                    // Animar a vis√£o
                    appHelper.animateBackgroundColor(context, relativeLayout, bgColor, darkGrayColor, 300, 0);
                    // Mostrar uma mensagem
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                // Recarregar o Cursor
                LoaderManager.getInstance(owner).restartLoader(112, null, this);
                return true;
			case R.id.note:
                // The id text comes from the _id column; text that is not an integer would throw
                // NumberFormatException here.
                int verseID = Integer.parseInt(idString);
                notes.openNote(verseID);
                return true;
            default:
                return super.onContextItemSelected(item);
        }

    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call below.
        setContentView(R.layout.thousand_justice);
        context = this;
        owner = this;

        appHelper.setupWindow(this, getWindow());

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
            View view = LayoutInflater.from(this).inflate(R.layout.promised_willingly, null);
            // The custom toolbar view supplies toolbarTitle; it is only assigned when an action
            // bar exists.
            toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
            bar.setCustomView(view);
            bar.setDisplayShowCustomEnabled(true);
        }

        // Inicia a √°rea de Analytics da aplica√ß√£o.
        if (analytics != null)
            analytics.trackScreen(this, "Highlighted");

        toolbarTitle.setText(getResources().getString(R.string.highlighted));
        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        translation = appHelper.getTranslation(context);
        // A fontSize of 0, the default, leaves the layout text sizes unchanged in getView.
        fontSize = prefs.getInt("fontSize", 0);
        LoaderManager.getInstance(this).initLoader(112, null, this);
        darkGrayColor = getResources().getColor(R.color.colorDarkGray);
        markColor = getResources().getColor(R.color.colorMark);

        // Abrir o banco de dados
        database = new VerseDatabase(this);
        database.open();
        versesList = (ListView) findViewById(R.id.versiculosList);
        // Inflar layout de carregamento (barra de progresso)
        loadingLayout = new RelativeLayout(this);
        // This white overlay is added on top of the content root so the list is covered until
        // onLoadFinished hides it.
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        progressBar.setIndeterminate(true);
        versesList.setEmptyView(progressBar);
        // The spinner is 100 by 100 pixels, centered in the overlay.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, params);
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        root.addView(loadingLayout);
        // Definir texto do cabe√ßalho
        TextView txt = new TextView(this);
        txt.setText(getResources().getString(R.string.highlighted));
        txt.setTextSize(34);
        txt.setTextColor(getResources().getColor(R.color.colorPrimary));
        // 15 dp of padding on the start, top and bottom, and none on the end.
        txt.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15),
                0, appHelper.dpToPx(context, 15));
        txt.setGravity(Gravity.START);
        
		/* Atualizar LayoutParams */
        ListView.LayoutParams headerParams = (ListView.LayoutParams) txt.getLayoutParams();
        
		// A TextView built in code has no layout params yet, so this normally takes the else
		// branch and creates ListView params of MATCH_PARENT width and WRAP_CONTENT height for the
		// header.
		if (headerParams != null) {
            headerParams.width = ListView.LayoutParams.MATCH_PARENT;
            headerParams.height = ListView.LayoutParams.WRAP_CONTENT;
        } else {
            headerParams = new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
        }
        
		txt.setLayoutParams(headerParams);

        // A non-selectable header makes info.position count the header as row 0, and that position
        // is what showMarkPicker stores for getViewByPosition.
        versesList.addHeaderView(txt, null, false);

        // Starts with a null cursor; onLoadFinished supplies the loaded one through swapCursor.
        adapter = new VerseCursorAdapter(this, R.layout.israel_strange, null, projection, viewIds, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                verseIdView = (TextView) view.findViewById(R.id.ver_id);
                verseText = (TextView) view.findViewById(R.id.ver_texto);
                verseNumView = (TextView) view.findViewById(R.id.ver_num);
                markView = (TextView) view.findViewById(R.id.ver_mark);
                chapterView = (TextView) view.findViewById(R.id.ver_chap);
                bookView = (TextView) view.findViewById(R.id.ver_book);
                bookIdView = (TextView) view.findViewById(R.id.book_id);
                ImageView contMenu = (ImageView) view.findViewById(R.id.ver_menu);
                // At this point the book view holds the value bound from the libro column, which
                // is parsed as the numeric book id before the view is overwritten with the name.
                int bookId = Integer.parseInt(bookView.getText().toString());
                String bookName = database.getBookName(bookId);

                String chap = chapterView.getText().toString();

                bookName = appHelper.translate(bookName, translation);

                String verse = verseText.getText().toString();
                verse = appHelper.translate(verse, translation);

                String mark = String.valueOf(markView.getText());

                // The numeric id is copied to book_id before bookView is replaced by the name,
                // because the click handler needs the id.
                bookIdView.setText(bookView.getText().toString());
				
				verseText.setText(Html.fromHtml(verse));
                // Mark 0 means unmarked, 1 is replaced by markColor, and any other value is used
                // directly as a color int. For example, "1" becomes markColor and "-16776961" is
                // used as is.
                int color = Integer.parseInt(mark);
                if (color == 1)
                    color = markColor;

				bookView.setTypeface(Typeface.DEFAULT);
				
                if (!mark.equals("0")) {
                    // Marked rows get a block glyph in the mark color before the name; the click
                    // handler strips it and the share text replaces it.
                    bookView.setText(appHelper.highlightText("\u2588 " + bookName, "\u2588", color));
                } else {
                    bookView.setText(bookName);
                }
				
                // The trailing colon is undone by extractNumber when the row is clicked.
                chapterView.setText(chap + ":");

                // Obter o tamanho da fonte para TextViews (em SP)
                verseTextSizeSp = verseText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                // Same px-to-sp conversion as the line above; for example, 48 px at a
                // scaledDensity of 3.0 gives 16 sp.
                bookTextSizeSp = bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

                // Configura√ß√µes e fonte
                if (fontSize > 0) {
                    // Book, chapter and verse number are drawn 2 sp larger than the verse text, so
                    // a fontSize of 18 gives 20 for those three.
                    bookView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    verseNumView.setTextSize(fontSize + 2);
                    verseText.setTextSize(fontSize);
                }

                // The listener reads from the clicked row's own views rather than the shared
                // fields, which may belong to a different row by the time of the click.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Obter valores
                        TextView verseNumTv = (TextView) view.findViewById(R.id.ver_num);
                        TextView verseBook = (TextView) view.findViewById(R.id.ver_book);
                        TextView verseChap = (TextView) view.findViewById(R.id.ver_chap);
                        TextView bookId = (TextView) view.findViewById(R.id.book_id);
                        String verseBookStr = verseBook.getText().toString();
                        // extractNumber removes the trailing colon getView added, so "3:" becomes
                        // 3.
                        int verseChapNum = Integer.parseInt(appHelper.extractNumber(verseChap.getText().toString()));
                        int bookIdInt = Integer.parseInt(bookId.getText().toString());
                        int verseNumInt = Integer.parseInt(verseNumTv.getText().toString());
                        String bookAbbrev = database.getBookAbbreviation(bookIdInt);
                        int target = 0;
                        // The block glyph is stripped from the book name, and the book's chapter
                        // count is passed along with the chapter, book id and verse number.
                        appHelper.openChapter(context, verseBookStr.replace("\u2588", ""), verseChapNum, bookIdInt, verseNumInt, database.getChapterCount(bookIdInt), target);
                    }
                });

                contMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openContextMenu(view);
                    }
                });
				
                return view;
            }
        };

        // Configurar o cat√°logo
        registerForContextMenu(versesList);
        versesList.setAdapter(adapter);
        versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row as selected, then reloads the list.
                view.setSelected(true);
                // Recarregar o Cursor
                LoaderManager.getInstance(owner).restartLoader(112, null, StavesRemainder.this);
            }
        });
	}


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.present_assistance, menu);
        // The menu is built per long-press. The listen item is always hidden, WhatsApp is shown
        // only when installed, and the favorite title switches to its remove wording for a verse
        // already favorited.
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem listen = menu.findItem(R.id.listen);
        // Obter item atual
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout relativeLayout = (RelativeLayout) info.targetView;
        TextView verseId = (TextView) relativeLayout.findViewById(R.id.ver_id);
        String id = String.valueOf(verseId.getText());
        listen.setVisible(false);
        // Verificando se o WhatsApp est√° instalado
        if (appHelper.isWhatsAppInstalled(context))
            whats.setVisible(true);
        else
            whats.setVisible(false);
        // Alterar as informa√ß√µes exibidas, dependendo das prefer√™ncias
        if (database.isFavorite(id)) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        int bgColor = ((ColorDrawable) relativeLayout.getBackground()).getColor();
		
        // A dark gray row counts as unmarked and gets the "mark" title; any other background gets
        // the remove-mark title.
        mark.setTitle((bgColor == darkGrayColor) ? getResources().getText(R.string.mark) : getResources().getText(R.string.mark_del));
    }

    @Override
    public void onDestroy() {
        // Closes the database opened in onCreate before the activity is torn down.
        database.close();
        super.onDestroy();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home finishes the activity but still passes the item to super.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// ExtraData is cleared to an empty string every time this screen resumes.
		prefs.edit().putString("ExtraData", "").apply();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

    /**
     * Aplica a cor escolhida na folha inferior ao versículo selecionado.
     */
    public void onColorPicked(View view) {
		
		// Starts at 0 with picked true. An id that matches no color sets picked false, which skips
		// the database write but still reloads the list and dismisses the sheet.
		int bgColor = 0;
		boolean picked = true;
        // Reads what showMarkPicker stored; if nothing was stored, the defaults are id "1" and
        // position 0.
        String id = prefs.getString("ver_id_color", "1");
        int position = prefs.getInt("ver_position_color", 0);
        // The position includes the header as row 0, matching what onContextItemSelected passed to
        // showMarkPicker.
        View rowToChange = appHelper.getViewByPosition(position, versesList);
		
        int gray = getResources().getColor(R.color.wtheseCannot);
        int blue = getResources().getColor(R.color.rmilitaryBenjamin);
        int green = getResources().getColor(R.color.cpeaceTabernacle);
        int orange = getResources().getColor(R.color.sadheringComparison);
        int skyBlue = getResources().getColor(R.color.msuddenlyAdmirable);
        int marineBlue = getResources().getColor(R.color.gfightersPeople);
        int pink = getResources().getColor(R.color.dcherubimCountenance);
        int yellow = getResources().getColor(R.color.ocrucifiedShapely);
        int brown = getResources().getColor(R.color.cpeopleArrival);
        int violet = getResources().getColor(R.color.vzedekiahStrengthened);
		
        switch (view.getId()) {
            case R.id.gray:
                bgColor = gray;
                break;
            case R.id.blue:
                bgColor = blue;
                break;
            case R.id.green:
                bgColor = green;
                break;
            case R.id.orange:
                bgColor = orange;
                break;
			case R.id.skyblue:
				bgColor = skyBlue;
				break;
            case R.id.marineblue:
                bgColor = marineBlue;
                break;
            case R.id.pink:
                bgColor = pink;
                break;
            case R.id.yellow:
                bgColor = yellow;
                break;
            case R.id.brown:
                bgColor = brown;
                break;
			case R.id.violet:
				bgColor = violet;
				break;
            default:
                picked = false;
                break;
        }
		
        if (picked) {
            // When setMark returns true, the row animates from dark gray to the chosen color.
            // Otherwise it animates from the chosen color back to dark gray.
            if (database.setMark(id, bgColor)) {
                appHelper.animateBackgroundColor(context, rowToChange, darkGrayColor, bgColor, 300, 0);
                appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                // Animar da cor escolhida de volta ao cinza escuro
                appHelper.animateBackgroundColor(context, rowToChange, bgColor, darkGrayColor, 300, 0);
            }
        }
		
        view.setSelected(true);
        // Recarregar o Cursor
        LoaderManager.getInstance(owner).restartLoader(112, null, this);
        // Null when no sheet has been shown yet.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
    }

    /**
     * The row is kept in preferences so onColorPicked can find it when a color in the sheet is
     * chosen.
     */
    public void showMarkPicker(String id, int position) {
        // apply writes to disk in the background, but the in-memory preferences update at once, so
        // onColorPicked sees the new id and position.
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("ver_id_color", id);
        ed.putInt("ver_position_color", position);
        ed.apply();
        // Inflando a Folha de Menu Inferior
        View v = getLayoutInflater().inflate(R.layout.announce_conversation, null);
        // Abrind a Folha de Menu Inferior
        bottomSheet = new BottomSheetDialog(this);
        // A new dialog is created on each call, and the field keeps only the latest one.
        bottomSheet.setContentView(v);
        bottomSheet.show();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries the provider URI with no projection, selection or sort order; which rows count
        // as marked is decided by the provider.
        return new CursorLoader(this, AbandonRefused.MARKED_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Hides the white loading overlay once data arrives, even when the result is empty.
        loadingLayout.setVisibility(View.INVISIBLE);
        adapter.swapCursor(cursor);
        // An empty result shows a long snackbar instead of leaving a blank list.
        if (cursor.getCount() == 0)
            appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.highlighted_empty)), "LONG");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's reference to the cursor the loader is about to release.
        adapter.swapCursor(null);
    }

}
