/*
 * Checks two rules from util: decoding JavaScript-style escapes and turning lesson file names into
 * video addresses.
 */
package com.zalsario.learning;

import static org.junit.Assert.assertEquals;

import com.zalsario.learning.util.EscapeUnescape;
import com.zalsario.learning.util.NameToBroad;

import org.junit.Test;

public class RulesTest {

	@Test
	public void unescapeDecodesBothEscapeFormsAndKeepsTheRest() {
		assertEquals("<lesson>高等数学 A&B</lesson>", EscapeUnescape.unescape("%3Clesson%3E%u9AD8%u7B49%u6570%u5B66%20A%26B%3C/lesson%3E"));
		// Escapes that are malformed or too short stay as written, and '+' is not turned into a
		// space.
		assertEquals("100% %u12 %zz+", EscapeUnescape.unescape("100% %u12 %zz+"));
	}

	@Test
	public void lessonFileNamesTurnIntoVideoAddresses() {
		assertEquals("http://video.school.example/MATH101/MATH101_intro_L01.mp4", NameToBroad.nameTrans("MATH101A_L01_intro.mp4"));
		assertEquals("http://video.school.example/MATH101/MATH101_L01_A2_导论.mp4", NameToBroad.nameTrans("MATH101高数_L01第一讲_A2_导论.mp4"));
		assertEquals("http://video.school.example/MATH101/MATH101_复习总结_FX01.mp4", NameToBroad.nameTrans("MATH101高数_FX01_复习_总结.mp4"));
	}
}
