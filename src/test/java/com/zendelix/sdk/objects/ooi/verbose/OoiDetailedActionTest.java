/*
 * Checks that apply, on a detailed object or a snippet, calls the visitor overload for the
 * object's own class, even when the variable is declared as the base type. Each visitor is a
 * dynamic proxy that logs the method name and the simple name of its first parameter type.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import static org.junit.Assert.assertEquals;

import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class OoiDetailedActionTest {

    /**
     * An action that records which overload was called and with which parameter type.
     */
    private static <T> T recorder(Class<T> type, List<String> calls) {
        // The proxy implements only the given interface. Every call on it goes to the handler, and
        // that includes Object methods such as hashCode.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    // Reading the first parameter type means every proxied method that is called
                    // needs at least one parameter.
                    calls.add(method.getName() + "(" + method.getParameterTypes()[0].getSimpleName() + ")");
                    // A null return suits void and object results only. A method with a primitive
                    // result would make the proxy throw NullPointerException.
                    return null;
                }));
    }

    @Test
    public void applyReachesTheHandlerOfTheObjectsOwnType() {
        List<String> calls = new ArrayList<>();
        OoiDetailedAction action = recorder(OoiDetailedAction.class, calls);

        OoiDetailed tour = Tour.builder().id("1").build();
        OoiDetailed hut = Hut.builder().id("2").build();
        // tour and hut are declared as OoiDetailed, yet the log shows handle(Tour) and
        // handle(Hut). The overload is therefore chosen inside apply from the runtime class.
        tour.apply(action);
        hut.apply(action);
        SkiRun.builder().id("3").build().apply(action);

        assertEquals(List.of("handle(Tour)", "handle(Hut)", "handle(SkiRun)"), calls);
    }

    @Test
    public void otherSnippetsReachTheGenericSnippetHandler() {
        List<String> calls = new ArrayList<>();
        com.zendelix.sdk.objects.ooi.snippet.OoiSnippetAction action =
                recorder(com.zendelix.sdk.objects.ooi.snippet.OoiSnippetAction.class, calls);

        OoiSnippet other = OtherSnippet.builder(OtherSnippetData.Type.LOCATION).id("4").build();
        // The OtherSnippet is logged as handle(OoiSnippet), while the HutSnippet reaches
        // handle(HutSnippet).
        other.apply(action);
        com.zendelix.sdk.objects.ooi.snippet.HutSnippet.builder().id("5").build().apply(action);

        assertEquals(List.of("handle(OoiSnippet)", "handle(HutSnippet)"), calls);
    }
}
