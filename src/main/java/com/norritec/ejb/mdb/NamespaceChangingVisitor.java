package com.norritec.ejb.mdb;

import java.util.ArrayList;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.VisitorSupport;

/**
 * Moves every element in the old namespace to the new one, and replaces the namespace
 * declarations of the old URI by the new namespace. Namespaces are compared by URI.
 */
public class NamespaceChangingVisitor extends VisitorSupport {

    private final Namespace oldNamespace;
    private final Namespace newNamespace;

    public NamespaceChangingVisitor(Namespace oldNamespace, Namespace newNamespace) {
        this.oldNamespace = oldNamespace;
        this.newNamespace = newNamespace;
    }

    @Override
    public void visit(Element element) {
        // The declarations are changed here, before the element's children are visited, so the
        // content list is never changed while it is being walked.
        for (Namespace declared : new ArrayList<Namespace>(element.declaredNamespaces())) {
            if (declared.getURI().equals(oldNamespace.getURI())) {
                element.remove(declared);
                // A declaration of no namespace is never added, as no element needs it.
                if (!newNamespace.getURI().isEmpty() && element.getNamespaceForURI(newNamespace.getURI()) == null) {
                    element.add(newNamespace);
                }
            }
        }
        if (element.getNamespaceURI().equals(oldNamespace.getURI())) {
            element.setQName(QName.get(element.getName(), newNamespace));
        }
    }
}
