/*
 * Turns a search Query into a Lucene query, runs it through LuceneFactory and wraps the matches as
 * index entries. Every field option must match, and the document's language must be one of those
 * asked for. When the exact search finds nothing, the search runs again with unquoted terms made
 * fuzzy, and the provider records which of the two searches produced its entries.
 */
package jallezo.ui.core.search;

import de.jallezo.lucene.LuceneFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.TermQuery;

public class EntryProviderFactory {

	private static final EntryProviderFactory s_instance = new EntryProviderFactory();

	/** a # b: a near b */
	private static final String NEAR = "(\\S+)\\s*#\\s*(\\S+)"; //$NON-NLS-1$

	public static EntryProviderFactory getInstance() {
		return s_instance;
	}

	/**
	 * Searches the entries of the languages that match every field of the
	 * query; when none does, the terms are searched fuzzy.
	 */
	public EntryProvider getSearchEntryProvider(Language[] languages,
			Query query) throws SearchException {
		// A null query gives an empty, non-fuzzy provider with an empty Query, so callers can
		// still read a query from it.
		if (query == null) {
			return new SearchEntryProvider(new ArrayList<IndexEntry>(),
					new Query(), false);
		}
		try {
			List<IndexEntry> entries = search(languages, query, false);
			// Fuzzy matching is only a fallback: any exact hit keeps the strict result.
			boolean fuzzy = entries.isEmpty();
			if (fuzzy) {
				entries = search(languages, query, true);
			}
			return new SearchEntryProvider(entries, query, fuzzy);
		} catch (ParseException e) {
			throw new SearchException("SearchException.query", e); //$NON-NLS-1$
		} catch (IOException e) {
			throw new SearchException("SearchException.index", e); //$NON-NLS-1$
		}
	}

	private List<IndexEntry> search(Language[] languages, Query query,
			boolean fuzzy) throws ParseException, IOException {
		BooleanQuery.Builder languageQuery = new BooleanQuery.Builder();
		// The language clauses are SHOULD clauses inside one MUST clause, so a document must carry
		// at least one of the lowercased language names.
		for (Language language : languages) {
			languageQuery.add(new TermQuery(new Term("LANGUAGE", language //$NON-NLS-1$
					.getName().toLowerCase())), Occur.SHOULD);
		}
		BooleanQuery.Builder builder = new BooleanQuery.Builder().add(
				languageQuery.build(), Occur.MUST);
		for (String key : query.getQueryKeySet()) {
			String text = query.getQueryOption(key);
			// Blank options add no constraint, so an empty Query matches every document of the
			// given languages.
			if (text != null && text.trim().length() > 0) {
				// NEAR rewrites "a # b" into a phrase with slop 5; for example "casa # bella"
				// becomes "\"casa bella\"~5". The ID field is never made fuzzy.
				org.apache.lucene.search.Query q = parse(key, text.replaceAll(
						NEAR, "\"$1 $2\"~5"), fuzzy && !"ID".equals(key)); //$NON-NLS-1$ //$NON-NLS-2$
				// A parsed query made only of MUST_NOT clauses, such as one from "!bella", would
				// match nothing as a required clause. Its clauses are therefore added to the outer
				// query directly, where they only exclude documents.
				if (q instanceof BooleanQuery
						&& ((BooleanQuery) q).clauses().stream().allMatch(
								c -> c.getOccur() == Occur.MUST_NOT)) {
					((BooleanQuery) q).clauses().forEach(builder::add);
				} else {
					builder.add(q, Occur.MUST);
				}
			}
		}
		List<IndexEntry> result = new ArrayList<IndexEntry>();
		for (Document document : LuceneFactory.getInstance().search(builder.build())) {
			for (Language language : languages) {
				// Each hit becomes an entry for the requested language whose name exactly equals
				// the stored LANGUAGE value, and the order stays the headword order from
				// LuceneFactory.
				if (language.getName().equals(document.get("LANGUAGE"))) { //$NON-NLS-1$
					result.add(new IndexEntry(document.get("ID"), document //$NON-NLS-1$
							.get("HEADWORD_ADVANCED"), language)); //$NON-NLS-1$
				}
			}
		}
		return result;
	}

	private org.apache.lucene.search.Query parse(String field, String text,
			final boolean fuzzy) throws ParseException {
		return new QueryParser(field, LuceneFactory.ANALYZER) {
			@Override
			protected org.apache.lucene.search.Query getFieldQuery(String f,
					String t, boolean quoted) throws ParseException {
				// Unquoted terms become fuzzy queries with at most two edits, while quoted
				// phrases, including those made by NEAR, stay exact.
				return fuzzy && !quoted ? getFuzzyQuery(f, t, 2) : super
						.getFieldQuery(f, t, quoted);
			}
		}.parse(text);
	}

}
