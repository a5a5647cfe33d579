/*
 * Turns typed emoticon codes in a chat message into inline images. A static table pairs each
 * drawable name suffix with a text code. The static initializer derives replaceOrder, which lists
 * the table's indexes from longest code to shortest, so makeSmiles tries longer codes before the
 * shorter codes they contain. makeSmiles walks that order and finds occurrences bounded by spaces,
 * line breaks or the string ends. For each one it attaches an ImageSpan for the drawable
 * ic_chat_smile_<name> and blanks the matched characters in a working copy, so no later, shorter
 * code can match inside them. The table and the order are built once when the class loads and are
 * only read afterwards.
 */
package com.vc.data.chat;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.Pair;

import com.vc.app.App;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Класс для смайликов
 */
public class ChatSmiles {

    /**
     * Code for the buzz smile; the table lists it twice, both times under set2_buzz.
     */
    public final static String   BUZZ = ":!:";
    private final static String  TAG  = "ChatSmiles";
    /**
     * Pairs of (drawable name suffix, code typed in chat). Several codes appear under both a set_
     * and a set2_ name. Equal-length codes keep list order in replaceOrder, so the set_ entry is
     * tried first, and once its drawable exists it blanks the matches, leaving nothing for the
     * set2_ twin.
     */
    private final static ArrayList< Pair< String, String > > smiles;
    /**
     * Indexes into smiles sorted by code length, longest first, with ties kept in list order;
     * makeSmiles iterates this array instead of the list itself.
     */
    private final static int[] replaceOrder;

    static {
        smiles = new ArrayList<>();
        // Entries are grouped by name, but grouping has no effect on matching; only code length
        // and list position decide the order in which codes are tried.
        smiles.add( new Pair<>( "set_smile", ":-)" ) );
        smiles.add( new Pair<>( "set_smile", ":)" ) );
        smiles.add( new Pair<>( "set_smile", ":smile:" ) );

        smiles.add( new Pair<>( "set_sad", ":-(" ) );
        smiles.add( new Pair<>( "set_sad", ":sad:" ) );
        smiles.add( new Pair<>( "set_sad", ":(" ) );

        smiles.add( new Pair<>( "set_lol", ":-D" ) );
        smiles.add( new Pair<>( "set_lol", ":D" ) );
        smiles.add( new Pair<>( "set_lol", ":lol:" ) );
		smiles.add( new Pair<>( "set_lol", ":-))" ) );
		smiles.add( new Pair<>( "set_lol", ":))" ) );

        smiles.add( new Pair<>( "set_kiss", ":-*" ) );
        smiles.add( new Pair<>( "set_kiss", ":*" ) );
        smiles.add( new Pair<>( "set_kiss", ":kiss:" ) );

        smiles.add( new Pair<>( "set_love", ":in_love:" ) );
        smiles.add( new Pair<>( "set_love", ":love:" ) );

        smiles.add( new Pair<>( "set_razz", ":-p" ) );
        smiles.add( new Pair<>( "set_razz", ":p" ) );
        smiles.add( new Pair<>( "set_razz", ":-P" ) );
        smiles.add( new Pair<>( "set_razz", ":P" ) );
        smiles.add( new Pair<>( "set_razz", ":razz:" ) );

        smiles.add( new Pair<>( "set_wink", ";-)" ) );
        smiles.add( new Pair<>( "set_wink", ";)" ) );
        smiles.add( new Pair<>( "set_wink", ":wink:" ) );

        smiles.add( new Pair<>( "set_cry", ":'-(" ) );
        smiles.add( new Pair<>( "set_cry", ":'(" ) );
        smiles.add( new Pair<>( "set_cry", ":cry:" ) );

        smiles.add( new Pair<>( "set_angry", ">:-[" ) );
        smiles.add( new Pair<>( "set_angry", ">:-(" ) );
        smiles.add( new Pair<>( "set_angry", ":angry:" ) );

        smiles.add( new Pair<>( "set_indecisive", ":-[" ) );
        smiles.add( new Pair<>( "set_indecisive", ":[" ) );
        smiles.add( new Pair<>( "set_indecisive", ":shy:" ) );

        smiles.add( new Pair<>( "set_neutral", ":-|" ) );
        smiles.add( new Pair<>( "set_neutral", ":neutral:" ) );
        smiles.add( new Pair<>( "set_neutral", ":|" ) );

        smiles.add( new Pair<>( "set_trouble", "%-|" ) );
        smiles.add( new Pair<>( "set_trouble", "%|" ) );
        smiles.add( new Pair<>( "set_trouble", ":trouble:" ) );

        smiles.add( new Pair<>( "set_nerd", "8-|" ) );
        smiles.add( new Pair<>( "set_nerd", "8|" ) );
        smiles.add( new Pair<>( "set_nerd", "B-|" ) );
        smiles.add( new Pair<>( "set_nerd", "B|" ) );
        smiles.add( new Pair<>( "set_nerd", ":nerd:" ) );

        smiles.add( new Pair<>( "set_surpriset", ":surprise:" ) );
        smiles.add( new Pair<>( "set_surpriset", "oO" ) );
        smiles.add( new Pair<>( "set_surpriset", "\u043e_\u041e" ) );

        smiles.add( new Pair<>( "set_sing", ":-O" ) );
        smiles.add( new Pair<>( "set_sing", ":O" ) );
        smiles.add( new Pair<>( "set_sing", ":sing:" ) );

        smiles.add( new Pair<>( "set_headphones", "[:-)" ) );
        smiles.add( new Pair<>( "set_headphones", "[:)" ) );
        smiles.add( new Pair<>( "set_headphones", ":headphones:" ) );

        smiles.add( new Pair<>( "set_rose", "@}->-" ) );
        smiles.add( new Pair<>( "set_rose", "@}>-" ) );
        smiles.add( new Pair<>( "set_rose", "@}->--" ) );
        smiles.add( new Pair<>( "set_rose", "@}>--" ) );
        smiles.add( new Pair<>( "set_rose", ":rose:" ) );

        smiles.add( new Pair<>( "set_girl", "8:-)" ) );
        smiles.add( new Pair<>( "set_girl", "8:)" ) );
        smiles.add( new Pair<>( "set_girl", ":girl:" ) );

        smiles.add( new Pair<>( "set_devil", "]:-)" ) );
        smiles.add( new Pair<>( "set_devil", ":devil:" ) );
        smiles.add( new Pair<>( "set_devil", "]:)" ) );

        smiles.add( new Pair<>( "set_angel", "o:-)" ) );
        smiles.add( new Pair<>( "set_angel", "o:)" ) );
        smiles.add( new Pair<>( "set_angel", ":angel:" ) );

        smiles.add( new Pair<>( "set_vampire", ":-E" ) );
        smiles.add( new Pair<>( "set_vampire", ":E" ) );
        smiles.add( new Pair<>( "set_vampire", ":vampire:" ) );

        smiles.add( new Pair<>( "set2_buzz", BUZZ ) );
        smiles.add( new Pair<>( "set2_buzz", ":buzz:" ) );

        smiles.add( new Pair<>( "set_like", ":like:" ) );
		smiles.add( new Pair<>( "set_like", ":+1:" ) );
		smiles.add( new Pair<>( "set_like", ":thumbsup:" ) );

	    smiles.add( new Pair<>( "set_glasses", "8-)" ) );
	    smiles.add( new Pair<>( "set_glasses", "8)" ) );
	    smiles.add( new Pair<>( "set_glasses", "B-)" ) );
		smiles.add( new Pair<>( "set_glasses", "B)" ) );
		smiles.add( new Pair<>( "set_glasses", ":cool:" ) );

        smiles.add( new Pair<>( "set2_smile", ":-)" ) );
        smiles.add( new Pair<>( "set2_smile", ":)" ) );
        smiles.add( new Pair<>( "set2_smile", ":smile:" ) );

        smiles.add( new Pair<>( "set2_lol", ":-D" ) );
        smiles.add( new Pair<>( "set2_lol", ":D" ) );
        smiles.add( new Pair<>( "set2_lol", ":lol:" ) );
        smiles.add( new Pair<>( "set2_lol", ":-))" ) );
		smiles.add( new Pair<>( "set2_lol", ":))" ) );

        smiles.add( new Pair<>( "set2_razz", ":-p" ) );
        smiles.add( new Pair<>( "set2_razz", ":p" ) );
        smiles.add( new Pair<>( "set2_razz", ":-P" ) );
        smiles.add( new Pair<>( "set2_razz", ":P" ) );
        smiles.add( new Pair<>( "set2_razz", ":razz:" ) );

        smiles.add( new Pair<>( "set2_wink", ";-)" ) );
        smiles.add( new Pair<>( "set2_wink", ";)" ) );
        smiles.add( new Pair<>( "set2_wink", ":wink:" ) );

        smiles.add( new Pair<>( "set2_kiss", ":-*" ) );
        smiles.add( new Pair<>( "set2_kiss", ":*" ) );
        smiles.add( new Pair<>( "set2_kiss", ":kiss:" ) );

        smiles.add( new Pair<>( "set2_love", ":in love:" ) );
        smiles.add( new Pair<>( "set2_love", ":love:" ) );

        smiles.add( new Pair<>( "set2_sad", ":-(" ) );
        smiles.add( new Pair<>( "set2_sad", ":(" ) );
        smiles.add( new Pair<>( "set2_sad", ":sad:" ) );

        smiles.add( new Pair<>( "set2_cry", ":'-(" ) );
        smiles.add( new Pair<>( "set2_cry", ":'(" ) );
        smiles.add( new Pair<>( "set2_cry", ":cry:" ) );

        smiles.add( new Pair<>( "set2_neutral", ":-|" ) );
        smiles.add( new Pair<>( "set2_neutral", ":neutral:" ) );
        smiles.add( new Pair<>( "set2_neutral", ":|" ) );

        smiles.add( new Pair<>( "set2_indecisive", ":-[" ) );
        smiles.add( new Pair<>( "set2_indecisive", ":[" ) );
        smiles.add( new Pair<>( "set2_indecisive", ":shy:" ) );

        smiles.add( new Pair<>( "set2_trouble", "%-|" ) );
        smiles.add( new Pair<>( "set2_trouble", "%|" ) );
        smiles.add( new Pair<>( "set2_trouble", ":trouble:" ) );

        smiles.add( new Pair<>( "set2_spit", ":-'" ) );
        smiles.add( new Pair<>( "set2_spit", ":'" ) );
        smiles.add( new Pair<>( "set2_spit", ":spit:" ) );

        smiles.add( new Pair<>( "set2_scream", "=-O" ) );
        smiles.add( new Pair<>( "set2_scream", "=O" ) );
        smiles.add( new Pair<>( "set2_scream", ":scream:" ) );

        smiles.add( new Pair<>( "set2_sing", ":-O" ) );
        smiles.add( new Pair<>( "set2_sing", ":O" ) );
        smiles.add( new Pair<>( "set2_sing", ":sing:" ) );

        smiles.add( new Pair<>( "set2_rose", "@}->-" ) );
        smiles.add( new Pair<>( "set2_rose", "@}>-" ) );
        smiles.add( new Pair<>( "set2_rose", "@}->--" ) );
        smiles.add( new Pair<>( "set2_rose", "@}>--" ) );
		smiles.add( new Pair<>( "set2_rose", ":rose:" ) );

        smiles.add( new Pair<>( "set2_devil", "]:-)" ) );
        smiles.add( new Pair<>( "set2_devil", "]:)" ) );
        smiles.add( new Pair<>( "set2_devil", ":devil:" ) );

        smiles.add( new Pair<>( "set2_angel", "o:-)" ) );
        smiles.add( new Pair<>( "set2_angel", "o:)" ) );
        smiles.add( new Pair<>( "set2_angel", ":angel:" ) );

        smiles.add( new Pair<>( "set2_headphones", "[:-)" ) );
        smiles.add( new Pair<>( "set2_headphones", "[:)" ) );
        smiles.add( new Pair<>( "set2_headphones", ":headphones:" ) );

        smiles.add( new Pair<>( "set2_nerd", "8-|" ) );
        smiles.add( new Pair<>( "set2_nerd", "8|" ) );
        smiles.add( new Pair<>( "set2_nerd", "B-|" ) );
        smiles.add( new Pair<>( "set2_nerd", "B|" ) );
        smiles.add( new Pair<>( "set2_nerd", ":nerd:" ) );

        smiles.add( new Pair<>( "set2_girl", "8:-)" ) );
        smiles.add( new Pair<>( "set2_girl", "8:)" ) );
        smiles.add( new Pair<>( "set2_girl", ":girl:)" ) );

        smiles.add( new Pair<>( "set2_vampire", ":-E" ) );
        smiles.add( new Pair<>( "set2_vampire", ":E" ) );
        smiles.add( new Pair<>( "set2_vampire", ":vampire:" ) );

        smiles.add( new Pair<>( "set2_buzz", BUZZ ) );
        smiles.add( new Pair<>( "set2_buzz", ":buzz:" ) );

        Set< String > namesWithImage = new HashSet<>( );
        // collect smile names that have a drawable resource.
        for( int i = 0; i < smiles.size(); i++ ) {
            Pair< String, String > p = smiles.get( i );
            if( App.getConfig().isShowChatSmilesSet ) {
                Log.e( i + "", p.first + " = " + p.second );
            }
            if( !namesWithImage.contains( p.first ) ) {
                int imgId = 0;
                try {
                    imgId = App.getAppContext().getResources().getIdentifier( "drawable/ic_chat_smile_" + p.first, null,
                            App.getAppContext().getPackageName() );
                } catch( Exception ignored ) {
                }
                if( imgId > 0 ) {
                    namesWithImage.add( p.first );
                }
            }
        }
        // Selection by length: each pass scans the whole table for the longest code not yet
        // picked, so the order costs a quadratic number of comparisons, paid once at class load.
        replaceOrder = new int[ smiles.size() ];
        Set< Integer > indexes = new HashSet<>( );

        // Fill replace order from longest to shortest items.
        for( int i = 0; i < replaceOrder.length; i++ ) {
            String val = null;
            int l = 0;
            int j = 0;
            for( int p = 0; p < ChatSmiles.smiles.size(); p++ ) {
                Pair< String, String > pair = ChatSmiles.smiles.get( p );
                // Strict greater-than keeps the first of several equally long codes. Worked
                // example: the longest code is :headphones: at 12 characters, so slot 0 gets the
                // set_headphones entry and slot 1 the set2_headphones entry further down. Likewise
                // ':-))' (4) is placed before ':-)' (3) and ':)' (2).
                if( !indexes.contains( p ) && pair.second.length() > l ) {
                    val = pair.second;
                    l = val.length();
                    j = p;
                }
            }
            // Diagnostic trace of each pick, logged only when the config flag is on.
            if( App.getConfig().isShowChatSmilesSet ) {
                Log.e( TAG, "l = " + l + " i = " + i + " j = " + j + " set size = " + indexes.size() + " val = " + val
                        + " list size = " + ChatSmiles.smiles.size() + " arr size = " + ChatSmiles.replaceOrder.length );
            }
            // val stays null only when every code not yet picked has length 0, since 0 never
            // exceeds the starting l of 0. An empty code in the table would throw here, and the
            // class would fail to initialize.
            if( val == null ) {
                throw new IllegalStateException( "Failed to determine replace order" );
            }
            // Marking j as taken keeps later passes from choosing it again, so replaceOrder ends
            // as a permutation of 0 to size-1.
            indexes.add( j );
            replaceOrder[ i ] = j;
        }
    }

    /**
     * Adds ImageSpans to the given text in place and returns the same object. Codes without a
     * matching drawable leave the text untouched. context supplies both the resource lookup and
     * the ImageSpan.
     */
    public static SpannableString makeSmiles( final SpannableString text, final Context context ) {
        // Working copy whose matched characters are later overwritten with spaces. Its length
        // stays equal to text, so indexes found in it are valid span positions in text.
        String textStr = text.toString( );
        for( int i = 0; i < smiles.size( ); i++ ) {
            // Walking replaceOrder rather than smiles means ':-))' is handled before ':-)'. The
            // longer code therefore becomes one image instead of ':-)' plus a stray parenthesis.
            Pair< String, String > p = smiles.get( replaceOrder[i] );
            // Cheap pre-check. It also skips codes whose occurrences were already blanked by a
            // longer code or by an earlier twin with the same text.
            if( !textStr.contains( p.second ) ) {
                continue;
            }
            int resId;
            String str = p.second;
            int index = 0;
            do {
                try {
                    // getIdentifier returns 0 when no drawable named ic_chat_smile_<name> exists.
                    // That ends the loop for this code, so a set2_ twin later in the order can
                    // still match.
                    resId = context.getResources( ).getIdentifier( "drawable/ic_chat_smile_" + p.first, null,
                            context.getPackageName( ) );

                    if( resId == 0 ) {
                        break;
                    }
                    // Each occurrence needs its own span object. One is created even when no
                    // position is found below, and it is then dropped.
                    final ImageSpan sp = new ImageSpan( context, resId );
                    int start;
                    // Position 0 is accepted only on the first pass, either for a code followed by
                    // a space or for a code that is the whole message. The length test works
                    // because contains already passed, so equal length means equal strings.
                    if( (index == 0 && textStr.startsWith( str + " " ))
                        || ( index == 0 && str.length( ) == textStr.length( ) ) ) {
                        start = 0;
                    } else {
                        // Otherwise the code must have a space on both sides, and the search
                        // starts from index so earlier positions are not revisited.
                        start = textStr.indexOf( " " + str + " ", index );
                        if( start != -1 ) {
                            start += 1; // проскакиваем пробел перед смайлом
                        }
                    }
                    // не нашли смайл, обрамлённый пробелами - ищем в конце строки или рядом с переносами строк
                    if( start == -1 ) {
                        // Fallbacks, tried in this order: code at the end after a space, code on a
                        // line of its own, code right after a newline, code right before a
                        // newline. They search the whole string rather than from index, yet never
                        // return the same occurrence twice because matched characters are already
                        // blanked.
                        if( textStr.endsWith( " " + str ) ) {
                            start = textStr.length( ) - str.length( );
                        } else if( textStr.contains( "\n" + str + "\n" ) ) {
                            // +1 skips the leading newline so the span starts on the code itself.
                            start = textStr.indexOf( "\n" + str + "\n" ) + 1;
                        } else if( textStr.contains( "\n" + str ) ) {
                            start = textStr.indexOf( "\n" + str ) + 1;
                        } else if( textStr.contains( str + "\n" ) ) {
                            // Here the match already begins at the code, so no offset is added.
                            start = textStr.indexOf( str + "\n" );
                        } else {
                            // No bounded occurrence is left. This is the usual way the do-while
                            // ends, because index is never negative after a match.
                            break;
                        }
                    }

                    // end is exclusive. With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted later at
                    // either edge is not absorbed into the image span.
                    int end = start + str.length( );
                    text.setSpan( sp, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    // затираем пробелами все что обработали для идущих следом замен:
                    final char[] chars = textStr.toCharArray( );
                    // Blanking the matched code stops shorter codes from matching inside it and
                    // turns it into a space separator for a neighbouring code. Example with ':)
                    // :)': the first match is at 0 and the copy becomes '   :)'. The space-bounded
                    // search from 1 then fails, and the end-of-string fallback finds start 3.
                    for( int j = start; j < end; j++ ) {
                        chars[j] = ' ';
                    }
                    textStr = String.valueOf( chars );
                    // The next search starts just past this start. The do-while condition is
                    // always true here, so the loop ends only through a break.
                    index = start + 1;
                } catch( Exception ex ) {
                    // Any exception in the lookup, span creation or blanking is printed and stops
                    // work on this code only; the outer loop goes on with the next code.
                    ex.printStackTrace( );
                    break;
                }
            } while( index > -1 );
        }
        // The same instance that was passed in, now carrying one span per matched occurrence.
        return text;
    }
}
