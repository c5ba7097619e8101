/*
 * Opens a Lucene index from a directory and runs queries on it for the whole program, which
 * reaches it through the one shared instance. setPath must run first, because search and
 * getArticle both use the searcher it creates. search collects every hit and then reorders the
 * stored documents by headword. getArticle builds on search to fetch the full text of one article
 * by its ID.
 */
package de.jallezo.lucene;

import java.io.IOException;
import java.nio.file.Paths;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.StoredFields;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;

public class LuceneFactory {

	/**
	 * Analyzer that EntryProviderFactory uses to parse query text into terms.
	 */
	public static final Analyzer ANALYZER = new StandardAnalyzer();

	private static final LuceneFactory s_instance = new LuceneFactory();

	/**
	 * Italian collation orders headwords by the rules of that language rather than by raw char
	 * values.
	 */
	private final Collator m_collator = Collator.getInstance(Locale.ITALIAN);

	private IndexSearcher m_searcher;

	public static LuceneFactory getInstance() {
		return s_instance;
	}

	public void setPath(String path) throws IOException {
		m_searcher = new IndexSearcher(DirectoryReader.open(FSDirectory
				.open(Paths.get(path))));
	}

	/**
	 * @return the documents that match the query, in the order of their
	 *         headwords
	 */
	public List<Document> search(Query query) throws IOException {
		List<Document> result = new ArrayList<Document>();
		StoredFields fields = m_searcher.storedFields();
		// Asking for maxDoc hits means no match is cut off; the headword sort below then replaces
		// the relevance order.
		for (ScoreDoc hit : m_searcher.search(query,
				m_searcher.getIndexReader().maxDoc()).scoreDocs) {
			result.add(fields.document(hit.doc));
		}
		result.sort((a, b) -> m_collator.compare(a.get("HEADWORD_ADVANCED"), //$NON-NLS-1$
				b.get("HEADWORD_ADVANCED"))); //$NON-NLS-1$
		return result;
	}

	public String getArticle(String id) throws IOException {
		List<Document> documents = search(new TermQuery(new Term("ID", id))); //$NON-NLS-1$
		// An ID that matches nothing yields an empty string; if several documents match, the first
		// in headword order wins.
		return documents.isEmpty() ? "" : documents.get(0).get("FULL_TEXT"); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
