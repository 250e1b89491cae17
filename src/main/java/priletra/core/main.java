/*
 * Runs a Java class whose entry point and Object methods delegate to Clojure functions in the
 * priletra.core.main namespace, which the static initializer loads. Each override reads its Var
 * and, if it is bound, calls that function with this (and the other object for equals); otherwise
 * it uses Object's behavior. main passes the command-line arguments to -main.
 */
package priletra.core;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

public class main {

	/**
	 * These Vars exist even if the loaded code never defines the functions, in which case isBound
	 * returns false.
	 */
	private static final Var mainVar = Var.internPrivate(
			"priletra.core.main", "-main");
	private static final Var equalsVar = Var.internPrivate(
			"priletra.core.main", "-equals");
	private static final Var toStringVar = Var.internPrivate(
			"priletra.core.main", "-toString");
	private static final Var hashCodeVar = Var.internPrivate(
			"priletra.core.main", "-hashCode");
	private static final Var cloneVar = Var.internPrivate(
			"priletra.core.main", "-clone");

	static {
		// Loads the namespace from the classpath resource /priletra/core/main when the class
		// initializes.
		RT.var("clojure.core", "load").invoke("/priletra/core/main");
	}

	public main() {
		super();
	}

	public Object clone() {
		try {
			final IFn cloneFn = (IFn) (cloneVar.isBound() ? cloneVar.get() : null);
			// main does not implement Cloneable, so super.clone throws CloneNotSupportedException;
			// rethrow lets that checked exception escape without being declared.
			return cloneFn != null
				? cloneFn.invoke(this)
				: super.clone();
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	public int hashCode() {
		final IFn hashCodeFn = (IFn) (hashCodeVar.isBound() ? hashCodeVar.get() : null);
		// The function must return a Number; a Long result is narrowed with intValue.
		return hashCodeFn != null
			? ((Number) hashCodeFn.invoke(this)).intValue()
			: super.hashCode();
	}

	public String toString() {
		final IFn toStringFn = (IFn) (toStringVar.isBound() ? toStringVar.get() : null);
		return toStringFn != null
			? (String) toStringFn.invoke(this)
			: super.toString();
	}

	public boolean equals(Object that) {
		final IFn equalsFn = (IFn) (equalsVar.isBound() ? equalsVar.get() : null);
		return equalsFn != null
			? ((Boolean) equalsFn.invoke(this, that)).booleanValue()
			: super.equals(that);
	}

	public static void main(String[] args)
	{
		final IFn mainFn = (IFn) (mainVar.isBound() ? mainVar.get() : null);
		// applyTo spreads the seq of arguments into separate parameters; with no arguments RT.seq
		// gives null and -main is called with none.
		if (mainFn != null)
			mainFn.applyTo(RT.seq(args));
		else
			throw new UnsupportedOperationException("priletra.core.main/-main not defined");
	}

	// Rethrows any throwable, checked or not, without wrapping it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown unchanged.
		throw (T) thrown;
	}
}
