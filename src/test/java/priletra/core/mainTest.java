/*
 * Tests the Clojure-backed class main by calling its static entry point with *out* captured in a
 * buffer, and by rebinding or unbinding namespace Var roots that its methods consult. Var roots
 * are global, so each test puts them back in a finally block.
 */
package priletra.core;

import static org.junit.Assert.*;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;
import java.io.StringWriter;
import org.junit.Test;

public class mainTest {

	// Creating it loads the namespace before any test unbinds a Var.
	private static final main instance = new main();

	private static Var fn(String name) {
		return RT.var("priletra.core.main", name);
	}

	private static String run(String... args) {
		final StringWriter out = new StringWriter();
		// Binding *out* on this thread captures what main prints, and popping it in finally stops
		// the binding leaking into later tests even when main throws.
		Var.pushThreadBindings(RT.map(RT.var("clojure.core", "*out*"), out));
		try {
			main.main(args);
		} finally {
			Var.popThreadBindings();
		}
		return out.toString();
	}

	@Test
	public void mainPrintsItsArguments() {
		assertEquals("hello big world\n", run("hello", "big world"));
		assertEquals("\n", run());
	}

	@Test
	public void mainThrowsWhileUnbound() {
		final Var mainVar = fn("-main");
		// Keeping the old root lets finally rebind -main for other tests.
		final Object root = mainVar.getRawRoot();
		mainVar.unbindRoot();
		try {
			run();
			fail();
		} catch (UnsupportedOperationException expected) {
			assertEquals("priletra.core.main/-main not defined", expected.getMessage());
		} finally {
			mainVar.bindRoot(root);
		}
	}

	@Test
	public void objectMethodsFallBackOrDelegate() {
		// With these Vars unbound, Object's own toString and clone run.
		assertTrue(instance.toString().startsWith("priletra.core.main@"));
		try {
			instance.clone();
			fail();
		} catch (Exception expected) {
			assertEquals(CloneNotSupportedException.class, expected.getClass());
		}
		final IFn constantly = RT.var("clojure.core", "constantly");
		fn("-toString").bindRoot(constantly.invoke("bound"));
		// hashCode returns an int, so 0x100000001 narrows to its low 32 bits, giving 1.
		fn("-hashCode").bindRoot(constantly.invoke(0x100000001L));
		fn("-equals").bindRoot(constantly.invoke(false));
		fn("-clone").bindRoot(RT.var("clojure.core", "identity"));
		try {
			assertEquals("bound", instance.toString());
			assertEquals(1, instance.hashCode());
			assertFalse(instance.equals(instance));
			assertSame(instance, instance.clone());
		} finally {
			for (String name : new String[] {"-toString", "-hashCode", "-equals", "-clone"})
				fn(name).unbindRoot();
		}
	}
}
