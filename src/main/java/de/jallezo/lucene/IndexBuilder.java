/*
 * Reads the whole dictionary into memory, takes the tab-separated first line as the field names,
 * and writes each later row as one document into a newly created index. Every value is stored and
 * analysed under the field of its column.
 */
package de.jallezo.lucene;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;
import org.apache.lucene.store.FSDirectory;

/**
 * Builds the Lucene index (second argument) from a tab separated dictionary
 * (first argument) whose first line names the fields.
 */
public class IndexBuilder {

	public static void main(String[] args) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get(args[0]));
		String[] fields = lines.get(0).split("\t"); //$NON-NLS-1$
		// OpenMode.CREATE replaces any index already in the directory.
		try (IndexWriter writer = new IndexWriter(FSDirectory.open(Paths
				.get(args[1])), new IndexWriterConfig(LuceneFactory.ANALYZER)
				.setOpenMode(OpenMode.CREATE))) {
			for (String line : lines.subList(1, lines.size())) {
				// The limit -1 keeps trailing empty values, so "2\tparola\t" gives three values
				// with "" last and every header field gets one. A row with fewer values than the
				// header has fields throws here.
				String[] values = line.split("\t", -1); //$NON-NLS-1$
				Document document = new Document();
				for (int i = 0; i < fields.length; i++) {
					document.add(new TextField(fields[i], values[i], Field.Store.YES));
				}
				writer.addDocument(document);
			}
		}
	}

}
