/*
 * Bulk find-and-replace tool. setupWords builds parallel lists of casing variants of a word and
 * its replacement, and run asks for confirmation on standard input. Matching files under a fixed
 * tree are then rewritten through replace.
 */
package eye.util.codegen;

import eye.util.ExceptionUtil;
import eye.util.FileUtil;
import eye.util.FileVisitor;
import eye.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReplaceWordVarients {
	public static void main(String[] args) {
		new ReplaceWordVarients().run();
	}
	
	public static String word="handler", replace="listener";
	
	/**
	 * Parallel to replacements: index i of each list forms one find/replace pair.
	 */
	protected final List<String> varients=new ArrayList();
	protected final List<String> replacements=new ArrayList();
	
	protected void replace(File f) {
		String oldDoc=FileUtil.load(f.getAbsolutePath());
		String doc=replace(new String(oldDoc));
		if(!oldDoc.equals(doc)) {
			System.out.println("Processing "+f);
			FileUtil.save(f, doc);
		}
	}

	/**
	 * Pairs are applied in insertion order, so text produced by an earlier replacement can be
	 * matched by a later pair.
	 */
	protected String replace(String doc) {
		for(int i=0;i<varients.size();i++) {
			String find=varients.get(i);
			String replace=replacements.get(i);
			doc=doc.replace(find, replace);
		}
		return doc;
	}

	/**
	 * Adds the word as given, then capitalised, space-separated, upper snake case, first-letter
	 * lowercase and fully lowercase. Duplicates are dropped by add, so for "handler" the lowercase
	 * forms add nothing.
	 */
	protected void setupWords(String word, String replace) {
		add(word, replace);
		add(StringUtil.upperCaseFirstLetter(word), StringUtil.upperCaseFirstLetter(replace));
		add(StringUtil.addSepToJavaNormalFormName(word, " "), StringUtil.addSepToJavaNormalFormName(replace, " "));
		add(StringUtil.addSepToJavaNormalFormName(word, "_").toUpperCase(), StringUtil.addSepToJavaNormalFormName(replace, "_").toUpperCase());
		
		String lc1=StringUtil.lowerCaseFirstLetter(word);
		add(lc1, StringUtil.lowerCaseFirstLetter(replace));
		String lc=word.toLowerCase();
		if(!lc.equals(lc1))
			add(lc, replace.toLowerCase());

		for(int i=0;i<varients.size();i++) {
			String a=varients.get(i);
			String b=replacements.get(i);
			System.out.println(a+" --> "+b);
		}
	}

	/**
	 * The first pair registered for a variant wins; later duplicates are ignored.
	 */
	private void add(String a, String b) {
		if(varients.indexOf(a)==-1) {
			varients.add(a);
			replacements.add(b);
		}
	}

	private void run() {
		setupWords(word, replace);

		try {
			System.out.println("Are these the replacements you want?");
			// Reads a single byte, so anything other than a leading 'y' exits without changes.
			if(System.in.read()!='y') {
				System.out.println("Aborting");
				System.exit(0);
			}
		} catch (IOException e) {
			throw ExceptionUtil.wrap(e);
		}
		
		FileUtil.process(new FileVisitor() {
			public boolean accept(File f) {
				if(f.isDirectory())
					return f.getName().matches("[^.]*");
				String name=f.getName();
				// Java files whose names contain FixCodeReplace are excluded; files ending in tsv,
				// vocab or txt are included.
				return (name.endsWith(".java") && !name.contains("FixCodeReplace")) || name.endsWith("tsv") || name.endsWith("vocab") || name.endsWith("txt");
			}
			
			public void processFile(File f) throws Exception {
				replace(f);
			}
		}, new File("C:/p/javaEye"));
		
		System.out.println("-----------Done-----------");
	}
}
