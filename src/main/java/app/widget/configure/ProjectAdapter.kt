/*
 * Lists projects for the widget configuration screen and reports the tapped one. Each bind builds
 * a tinted icon from the project's colour and icon, and sets a click listener that pushes the
 * project into a subject. clicks hands that subject out typed as an Observable, so callers can
 * subscribe but not emit.
 */
package app.widget.configure

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.meldalin.MeldalinIcon
import app.meldalin.Project
import app.subject.PublishSubject
import com.meldalin.mobile.widgets.R
import io.reactivex.Observable

/**
 * Rows of projects or contexts. The list is kept by reference, so its owner refills it and calls
 * notifyDataSetChanged.
 */
class ProjectAdapter(private val items: List<Project>) : RecyclerView.Adapter<ProjectAdapter.ProjectHolder>() {

    private val clicks = PublishSubject.create<Project>()

    class ProjectHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.item_icon)
        val label: TextView = view.findViewById(R.id.item_label)
    }

    /**
     * Emits the project of each tapped row.
     */
    fun clicks(): Observable<Project> = clicks

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ProjectHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item, parent, false))

    override fun onBindViewHolder(holder: ProjectHolder, position: Int) {
        val project = items[position]
        // A project without a colour uses the fixed fallback hex, the same one quick add's
        // suggestion rows use. The '#' is added only when parsing.
        val icon = MeldalinIcon(project.color ?: "bdbdbd", project.icon)
        holder.icon.setImageResource(icon.iconRes)
        holder.icon.setColorFilter(Color.parseColor("#${icon.iconColor}"))
        holder.label.text = project.name
        // Replaced on every bind, so a recycled row emits the project it now shows.
        holder.itemView.setOnClickListener { clicks.onNext(project) }
    }
}
