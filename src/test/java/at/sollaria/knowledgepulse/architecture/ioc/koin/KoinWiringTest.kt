/*
 * Checks that every definition of the app's Koin module resolves from the running container with
 * the right lifetime. It also checks that the application object and its app manager are the
 * instances Koin hands out.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.KnowledgePulseApplication
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.definition.Kind
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.reflect.KClass

@RunWith(RobolectricTestRunner::class)
class KoinWiringTest {
    @Test
    fun everyDeclaredTypeResolves() {
        val app = RuntimeEnvironment.getApplication() as KnowledgePulseApplication
        val koin = GlobalContext.get()
        // The module is built again only to list its definitions; resolution goes to the global
        // Koin that is already started.
        for (definition in module(moduleDeclaration = KoinAppModuleLambda).definitions) {
            @Suppress("UNCHECKED_CAST")
            val type = definition.primaryType as KClass<Any>
            val first = koin.get(type, definition.qualifier)
            val second = koin.get(type, definition.qualifier)
            // A single must return the same instance twice; any other kind must return two
            // distinct ones.
            if (definition.kind == Kind.Single) assertSame(type.simpleName, first, second) else assertNotSame(type.simpleName, first, second)
        }
        assertSame(app, koin.get(KnowledgePulseApplication::class))
        assertSame(app.knowledgePulseAppManager, koin.get(at.sollaria.knowledgepulse.logic.interfaces.KnowledgePulseAppManager::class))
    }
}
