/*
 * Replaces characters in a string through a static lookup table. initMap builds the table from
 * nine fill methods, each adding char-to-char pairs, and mapChars then swaps every input character
 * found in the table for its value and copies every other character unchanged. initMap must run
 * before mapChars, or the table is null and mapChars throws.
 */
package moyu.download.charmap;

import java.util.HashMap;

public class CharMap {
	/**
	 * Keys and values are boxed Characters from the char literals below, so lookups must use
	 * Character keys, as mapChars does.
	 */
	public static HashMap<Object,Object> charMap;
	
	/**
	 * Keys are looked up with charAt, which boxes to Character and so matches the stored keys. For
	 * input "x" followed by a key char, the result is "x" followed by that key's value. An empty
	 * input gives "".
	 */
	public static String mapChars(String input) {
		String out="";
		for (int i=0; i<input.length(); i++) {
			if (charMap.containsKey(input.charAt(i))) {
				out=out+charMap.get(input.charAt(i)).toString();
			} else {
				out=out+input.charAt(i);
			}
		}
		return out;
	}

	
	/**
	 * Each call discards any earlier table and refills a new one, so a later put for an existing
	 * key overwrites the earlier value.
	 */
	public static void initMap() {
		charMap = new HashMap();
		
		// The fill methods only add to the current map, so they must run after the map is created.
		fillChunk1();
		fillChunk2();
		fillChunk3();
		fillChunk4();
		fillChunk5();
		fillChunk6();
		fillChunk7();
		fillChunk8();
		fillChunk9();
	}
	
	/**
	 * Here three put calls name each output character, and one output's group can span two
	 * methods: this one puts the first entry for '6' and fillChunk2 puts the other two.
	 */
	public static void fillChunk1() {
		charMap.put('\u310b','\"');
		charMap.put('\u03b4','\"');
		charMap.put('\u3072','\"');
		charMap.put('\u0392',',');
		charMap.put('\u03b8',',');
		charMap.put('\u3083',',');
		charMap.put('\u30e5','.');
		charMap.put('\u0415','.');
		charMap.put('\u3051','.');
		charMap.put('\u0391','/');
		charMap.put('\u310d','/');
		charMap.put('\u3066','/');
		charMap.put('\u0421','0');
		charMap.put('\u0399','0');
		charMap.put('\u03a8','0');
		charMap.put('\u306f','1');
		charMap.put('\u30b9','1');
		charMap.put('\u03bb','1');
		charMap.put('\u30c8','2');
		charMap.put('\u3127','2');
		charMap.put('\u03b7','2');
		charMap.put('\u305b','3');
		charMap.put('\u03ba','3');
		charMap.put('\u03a7','3');
		charMap.put('\ufe44','4');
		charMap.put('\u0418','4');
		charMap.put('\u30a3','4');
		charMap.put('\u304f','5');
		charMap.put('\u30df','5');
		charMap.put('\u041f','5');
		charMap.put('\u0396','6');
	}
	
	/**
	 * Finishes the '6' group started in fillChunk1, then adds the remaining digits, ':' and the
	 * first capital letters.
	 */
	public static void fillChunk2() {
		charMap.put('\u03b9','6');
		charMap.put('\u3117','6');
		charMap.put('\u311d','7');
		charMap.put('\u304b','7');
		charMap.put('\u03b2','7');
		charMap.put('\u03bc','8');
		charMap.put('\u0417','8');
		charMap.put('\u3091','8');
		charMap.put('\u03b1','9');
		charMap.put('\u039d','9');
		charMap.put('\u0428','9');
		charMap.put('\u0423',':');
		charMap.put('\u306d',':');
		charMap.put('\u30c6',':');
		charMap.put('\u3057','A');
		charMap.put('\u0410','A');
		charMap.put('\u042f','A');
		charMap.put('\u0424','B');
		charMap.put('\u3090','B');
		charMap.put('\u30b5','B');
		charMap.put('\ufe3f','C');
		charMap.put('\u30bd','C');
		charMap.put('\u304d','C');
	}
	
	/**
	 * Adds the next run of capital letters, three source characters each.
	 */
	public static void fillChunk3() {
		charMap.put('\u30a1','D');
		charMap.put('\u03be','D');
		charMap.put('\u0395','D');
		charMap.put('\u03a5','E');
		charMap.put('\u3114','E');
		charMap.put('\u0393','E');
		charMap.put('\u30e3','F');
		charMap.put('\u041b','F');
		charMap.put('\u2211','F');
		charMap.put('\u3112','G');
		charMap.put('\u3108','G');
		charMap.put('\u308e','G');
		charMap.put('\u03bf','H');
		charMap.put('\u30d5','H');
		charMap.put('\u3124','H');
	}
	
	/**
	 * Ends with the first of the three entries for 'Q'; fillChunk5 adds the rest.
	 */
	public static void fillChunk4() {
		charMap.put('\u039c','I');
		charMap.put('\u03b3','I');
		charMap.put('\u30ab','I');
		charMap.put('\u03c5','J');
		charMap.put('\u0422','J');
		charMap.put('\u30c4','J');
		charMap.put('\u30e7','K');
		charMap.put('\ufe41','K');
		charMap.put('\u03c7','K');
		charMap.put('\u0411','L');
		charMap.put('\u03c1','L');
		charMap.put('\u0427','L');
		charMap.put('\u3043','M');
		charMap.put('\u0414','M');
		charMap.put('\u0413','M');
		charMap.put('\u03c3','N');
		charMap.put('\u03c8','N');
		charMap.put('\u3082','N');
		charMap.put('\u3118','O');
		charMap.put('\u30b1','O');
		charMap.put('\u03a1','O');
		charMap.put('\u311b','P');
		charMap.put('\ufe3a','P');
		charMap.put('\u30af','P');
		charMap.put('\u30c3','Q');
	}
	
	/**
	 * Completes 'Q', then adds letters up to two of the three entries for 'W'.
	 */
	public static void fillChunk5() {
		charMap.put('\u03b6','Q');
		charMap.put('\u0419','Q');
		charMap.put('\u3092','R');
		charMap.put('\u310f','R');
		charMap.put('\u30ca','R');
		charMap.put('\u03c9','S');
		charMap.put('\u3128','S');
		charMap.put('\u307b','S');
		charMap.put('\u30d8','T');
		charMap.put('\u0412','T');
		charMap.put('\u30b7','T');
		charMap.put('\u03a9','U');
		charMap.put('\u30ee','U');
		charMap.put('\u0425','U');
		charMap.put('\u3045','V');
		charMap.put('\u306e','V');
		charMap.put('\ufe36','V');
		charMap.put('\u0416','W');
		charMap.put('\u30cf','W');
	}
	
	/**
	 * Completes 'W', adds more capitals and some punctuation, then the first entry for 'a', which
	 * fillChunk7 completes.
	 */
	public static void fillChunk6() {
		charMap.put('\u03b5','W');
		charMap.put('\u042b','X');
		charMap.put('\u042d','X');
		charMap.put('\u03a3','X');
		charMap.put('\u3123','Y');
		charMap.put('\u039e','Y');
		charMap.put('\ufe3e','Y');
		charMap.put('\u30b3','Z');
		charMap.put('\u3121','Z');
		charMap.put('\ufe37','Z');
		charMap.put('\u03a4','[');
		charMap.put('\ufe39','[');
		charMap.put('\u3053','[');
		charMap.put('\u30bb',']');
		charMap.put('\u042a',']');
		charMap.put('\u305d',']');
		charMap.put('\ufe38','_');
		charMap.put('\u041c','_');
		charMap.put('\u30db','_');
		charMap.put('\u310c','a');
	}
	
	/**
	 * Completes 'a' and adds further lowercase letters.
	 */
	public static void fillChunk7() {
		charMap.put('\u3115','a');
		charMap.put('\u3081','a');
		charMap.put('\u3107','b');
		charMap.put('\ufe42','b');
		charMap.put('\u311c','b');
		charMap.put('\u3055','c');
		charMap.put('\u3061','c');
		charMap.put('\u0401','c');
		charMap.put('\u220f','d');
		charMap.put('\u3041','d');
		charMap.put('\u3129','d');
		charMap.put('\u30ad','e');
		charMap.put('\u03c6','e');
		charMap.put('\u311e','e');
		charMap.put('\u30e1','f');
		charMap.put('\u30bf','f');
		charMap.put('\u30f2','f');
		charMap.put('\u3068','g');
		charMap.put('\u3111','g');
		charMap.put('\u039a','g');
		charMap.put('\u3116','h');
		charMap.put('\u30f0','h');
		charMap.put('\u039f','h');
		charMap.put('\ufe3d','i');
		charMap.put('\u3078','i');
		charMap.put('\u041a','i');
		charMap.put('\u03a6','j');
		charMap.put('\u041e','j');
		charMap.put('\u3126','j');
	}
	
	/**
	 * Adds the middle run of lowercase letters.
	 */
	public static void fillChunk8() {
		charMap.put('\u0420','k');
		charMap.put('\u3085','k');
		charMap.put('\u041d','k');
		charMap.put('\u30a5','l');
		charMap.put('\u03c0','l');
		charMap.put('\u3119','l');
		charMap.put('\u042c','m');
		charMap.put('\u30cc','m');
		charMap.put('\u03bd','m');
		charMap.put('\u30f4','n');
		charMap.put('\u30e0','n');
		charMap.put('\u305f','n');
		charMap.put('\u30c1','o');
		charMap.put('\u3080','o');
		charMap.put('\u03a0','o');
		charMap.put('\u3075','p');
		charMap.put('\u30d2','p');
		charMap.put('\u0394','p');
		charMap.put('\u30cd','q');
		charMap.put('\u3063','q');
		charMap.put('\u30e2','q');
		charMap.put('\u3064','r');
		charMap.put('\u30cb','r');
		charMap.put('\u310e','r');
	}
	
	/**
	 * The last chunk: remaining lowercase letters and the two brace characters. Like the others,
	 * it throws if called before initMap creates the map.
	 */
	public static void fillChunk9() {
		charMap.put('\u0426','s');
		charMap.put('\u0429','s');
		charMap.put('\u3059','s');
		charMap.put('\u306a','t');
		charMap.put('\ufe43','t');
		charMap.put('\u3093','t');
		charMap.put('\u306b','u');
		charMap.put('\ufe35','u');
		charMap.put('\u039b','u');
		charMap.put('\u3049','v');
		charMap.put('\u30f6','v');
		charMap.put('\u042e','v');
		charMap.put('\u3109','w');
		charMap.put('\u2227','w');
		charMap.put('\u30f1','w');
		charMap.put('\u307e','x');
		charMap.put('\u03c4','x');
		charMap.put('\u0397','x');
		charMap.put('\u307f','y');
		charMap.put('\u3106','y');
		charMap.put('\u30a9','y');
		charMap.put('\u3122','z');
		charMap.put('\u30f3','z');
		charMap.put('\u311a','z');
		charMap.put('\u3047','{');
		charMap.put('\ufe40','{');
		charMap.put('\u0398','{');
		charMap.put('\u3120','}');
		charMap.put('\u310a','}');
		charMap.put('\u3087','}');
	}
}
